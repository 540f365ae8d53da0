/*
 * Re-applies TextEllipsizer on every layout with a positive inner width. It uses the raw title and
 * line limit stored as view tags, falling back to an empty string and one line.
 */
package app.guide

import android.view.View
import android.widget.TextView
import app.alvedex.R

class TextLayoutChangeListener : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val textView = v as TextView
        val availW = textView.width - textView.paddingLeft - textView.paddingRight
        if (availW > 0) TextEllipsizer.ellipsize(textView, textView.getTag(R.id.tagEllipsizedCleaned) as? String ?: "", textView.getTag(R.id.tagEllipsizedMaxLines) as? Int ?: 1, availW)
    }
}
