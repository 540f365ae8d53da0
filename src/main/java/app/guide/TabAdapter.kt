/*
 * Binds tab names into TextViews and sizes them so the row fills the RecyclerView's inner width.
 * Attaching registers a LayoutChangeHandler of kind 0 once, and that handler and onBindViewHolder
 * both call computeTabWidths. The computed widths and the width they were built for are cached in
 * tabWidths and measuredWidth, so resizing happens only when the available width changes. Each
 * bind marks the tab equal to selectedTab as selected and sets a fresh ActionClickListener.
 */
package app.guide

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.TextViewBinding
import app.alvedex.R
import app.alvedex.ui.MainCallback
import kotlin.math.roundToInt

class TabAdapter(@JvmField val tabs: List<String>, @JvmField val listener: MainCallback) : RecyclerView.Adapter<TextViewHolder>() {
    /**
     * Starts at the first tab, or an empty string when there are no tabs.
     */
    @JvmField var selectedTab: String = tabs.firstOrNull() ?: ""
    var recyclerView: RecyclerView? = null
    /**
     * Null until computeTabWidths has run. It is indexed by adapter position.
     */
    var tabWidths: IntArray? = null
    var measuredWidth = 0
    /**
     * Keeps a second layout listener from being added while the flag stays set.
     * onDetachedFromRecyclerView clears it.
     */
    var attached = false
    var tabSpacing = 0
    private val layoutListener = LayoutChangeHandler(0, this)

    override fun getItemCount() = tabs.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        if (!attached) {
            attached = true
            recyclerView.addOnLayoutChangeListener(layoutListener)
        }
    }

    override fun onBindViewHolder(h: TextViewHolder, pos: Int) {
        val tab = tabs[pos]
        val isActive = tab == selectedTab
        val currentTab = h.binding.label
        val adapter = h.adapter
        val rv = adapter.recyclerView
        if (rv != null) {
            var w = rv.width - rv.paddingLeft - rv.paddingRight
            val density = rv.resources.displayMetrics.density
            // Before the RecyclerView is laid out its width is 0, so a 382dp width is assumed
            // instead; at density 2 that is 764 px.
            if (w <= 0) w = (density * 382f).roundToInt()
            if (adapter.tabWidths == null || adapter.measuredWidth != w) adapter.computeTabWidths(currentTab, w)
        }

        val lp = currentTab.layoutParams as ViewGroup.MarginLayoutParams
        val widths = adapter.tabWidths
        val textView = h.binding.root
        val tabsList = adapter.tabs
        // Without computed widths the tab wraps its text (-2) and keeps a 4dp end margin, again
        // leaving none after the last tab.
        if (widths != null && pos in widths.indices) {
            lp.width = widths[pos]
            lp.marginEnd = if (pos < tabsList.lastIndex) adapter.tabSpacing else 0
        } else {
            val density = textView.resources.displayMetrics.density
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.marginEnd = if (pos < tabsList.lastIndex) (density * 4f).roundToInt() else 0
        }
        currentTab.layoutParams = lp

        currentTab.text = tab
        textView.isSelected = isActive
        // The listener receives the tab name, not the position, so it stays correct if the
        // positions shift.
        textView.setOnClickListener(ActionClickListener(adapter, 0, tab))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        // Captures the parent early so binding can read its width even when this runs before
        // onAttachedToRecyclerView.
        if (parent is RecyclerView && recyclerView !== parent) this.recyclerView = parent
        val inflater = LayoutInflater.from(parent.context)
        val root = inflater.inflate(R.layout.view_live_tab, parent, false)
        root ?: throw NullPointerException("rootView")
        val textView = root as TextView
        return TextViewHolder(this, TextViewBinding(textView, textView))
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Detaching from some other RecyclerView leaves the current reference and flag alone.
        if (this.recyclerView === recyclerView) {
            this.recyclerView = null
            attached = false
            recyclerView.removeOnLayoutChangeListener(layoutListener)
        }
    }

    /**
     * Each tab's natural width is its measured text, rounded up, plus 16dp. Between tabs it adds
     * 4dp of spacing.
     */
    fun computeTabWidths(v: TextView, availW: Int) {
        val density = v.resources.displayMetrics.density
        tabSpacing = (4 * density).roundToInt()
        val padding = (density * 16f).roundToInt()
        val paint = v.paint
        val natural = tabs.map { kotlin.math.ceil(paint.measureText(it).toDouble()).toInt() + padding }.toMutableList()
        val totalSpace = maxOf(0, tabs.size - 1) * tabSpacing
        // Spread the leftover width evenly, giving the first tabs one extra pixel each for the remainder
        if (natural.sum() + totalSpace < availW && tabs.isNotEmpty()) {
            val remaining = availW - (natural.sum() + totalSpace)
            // Example: 3 tabs with a remaining of 14 give extra 4 and extraRem 2, so the widths
            // grow by 5, 5 and 4.
            val extra = remaining / tabs.size
            val extraRem = remaining % tabs.size
            natural.forEachIndexed { i, w -> natural[i] = (if (i < extraRem) 1 else 0) + extra + w }
        }
        tabWidths = natural.toIntArray()
        measuredWidth = availW
    }
}
