/*
 * Reacts to view layout changes by kind: 0 resizes the visible tabs of a RecyclerView through its
 * TabAdapter. The handler holds no state of its own; it reads the caches on its target.
 */
package app.guide

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class LayoutChangeHandler(
    val kind: Int,
    val target: Any
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        when (kind) {
            0 -> {
                val rv = v as RecyclerView
                val adapter = target as TabAdapter
                val availW = rv.width - rv.paddingLeft - rv.paddingRight
                // Recomputes only when there is real space and it differs from the width the
                // cached tabWidths were built for, so a layout pass caused by the resize below
                // does not loop.
                if (availW > 0 && availW != adapter.measuredWidth) {
                    // Any bound TextView child is enough to measure with, because computeTabWidths
                    // only uses its paint and display density.
                    val sampleTab = (0 until rv.childCount).map { rv.getChildAt(it) }.filterIsInstance<TextView>().firstOrNull()
                    if (sampleTab != null) {
                        adapter.computeTabWidths(sampleTab, availW)
                        val widths = adapter.tabWidths
                        if (widths != null) {
                            for (i in 0 until rv.childCount) {
                                val child = rv.getChildAt(i)
                                val pos = rv.getChildAdapterPosition(child)
                                // Children with no adapter position, such as -1 during removal,
                                // fall outside widths.indices and are left untouched.
                                if (pos in widths.indices) {
                                    val lp = child.layoutParams as ViewGroup.MarginLayoutParams
                                    lp.width = widths[pos]
                                    // Every tab but the last gets the spacing as its end margin,
                                    // which matches the spacing total that computeTabWidths
                                    // reserved.
                                    lp.marginEnd = if (pos < adapter.tabs.lastIndex) adapter.tabSpacing else 0
                                    child.layoutParams = lp
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
