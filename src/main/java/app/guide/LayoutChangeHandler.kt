/*
 * Reacts to view layout changes in three ways, picked by kind: 0 resizes the visible tabs of a
 * RecyclerView through its TabAdapter, 1 moves a showing popup of a PopupAnchorView, and anything
 * else switches an AnchorLayout in or out of compact mode. The handler holds no state of its own.
 * It reads the caches and flags on its target and writes them back, and it queues AnchorRunnable
 * work with View.post so the follow-up runs after the current layout pass.
 */
package app.guide

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.widget.AnchorLayout
import app.widget.AnchorRunnable
import app.widget.PopupAnchorView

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
            1 -> {
                val anchor = target as PopupAnchorView
                // Acts only when the width or height changed, not on a pure move.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    val popup = anchor.popup
                    if (popup.isShowing) {
                        anchor.updatePosition()
                        val offset = anchor.offset
                        // With anchor width 200, popup width 120 and offset 8, x is 72 and y is
                        // minus the popup height minus 8.
                        popup.update(v, anchor.width - popup.width - offset, -popup.height - offset, -1, -1)
                    }
                }
            }
            else -> {
                val layout = target as AnchorLayout
                val container = layout.container
                val availW = container.width - container.paddingLeft - container.paddingRight
                val availH = container.height - container.paddingBottom - container.paddingTop
                val content = layout.content
                // Content width minus its horizontal padding, with no padding subtracted when
                // content is null.
                val cWidth = AnchorLayout.outerWidth(content) - (content?.let { it.paddingLeft + it.paddingRight } ?: 0)
                // Content height plus its vertical margins minus its vertical padding, or 0 when
                // there is no content.
                val cHeight = (content?.let {
                    it.height + ((it.layoutParams as? ViewGroup.MarginLayoutParams)?.let { m -> m.topMargin + m.bottomMargin } ?: 0)
                } ?: 0) - (content?.let { it.paddingTop + it.paddingBottom } ?: 0)
                // Width that must fit: the wider of the content or the leading and trailing views
                // side by side.
                val maxVisible = maxOf(cWidth, AnchorLayout.outerWidth(layout.leadingView) + AnchorLayout.outerWidth(layout.trailingView))
                val bar = layout.barView
                // Bar height including its vertical margins, or 0 when there is no bar.
                val innerH = bar?.let {
                    it.height + ((it.layoutParams as? ViewGroup.MarginLayoutParams)?.let { m -> m.topMargin + m.bottomMargin } ?: 0)
                } ?: 0
                // Compact mode is used unless the content and two bars fit in the container
                val tooNarrow = availW > maxVisible
                // True when the height holds the content plus the bar twice; for example availH
                // 600, cHeight 400 and innerH 90 gives 580 < 600, so true.
                val tooShort = availH > cHeight + innerH * 2
                val shouldHide = !(tooNarrow && tooShort)
                // Posts only when the flag flips, so repeated layout passes with the same result
                // queue nothing.
                if (layout.compact != shouldHide) {
                    layout.compact = shouldHide
                    v!!.post(AnchorRunnable(layout, 1))
                }
                // In full mode a width change posts kind 2 work as well. v must be non-null here.
                if (!layout.compact && right - left != oldRight - oldLeft) {
                    v!!.post(AnchorRunnable(layout, 2))
                }
            }
        }
    }
}
