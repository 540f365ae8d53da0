package com.calretec.jptv.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calretec.jptv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BottomFadeRecyclerViewTest {
    @Test
    fun theBottomBandFadesOnlyWhileMoreRowsLieBelow() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.bottomFadeLength, "40px").build()
        val rv = BottomFadeRecyclerView(host, attrs)
        assertEquals(40f, rv.bottomFadePx)
        rv.layoutManager = LinearLayoutManager(host)
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 30
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                View(host).apply { setBackgroundColor(Color.BLACK); layoutParams = ViewGroup.LayoutParams(100, 20) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        host.setContentView(rv, ViewGroup.LayoutParams(100, 200))
        shadowOf(Looper.getMainLooper()).idle()
        fun alphaAt(y: Int) = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888).also { rv.draw(Canvas(it)) }.let { Color.alpha(it.getPixel(50, y)) }
        // More rows below: opaque above the 40 px band, nearly transparent at the bottom edge.
        assertEquals(255, alphaAt(150))
        assertTrue(alphaAt(199) < 20)
        // Scrolled to the end: nothing fades.
        rv.scrollToPosition(29)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(255, alphaAt(199))
    }
}
