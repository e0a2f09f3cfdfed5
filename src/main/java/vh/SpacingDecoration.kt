/*
 * Like SeparatorDecoration, but the divider spans the list's width inside its padding rather than
 * the row's width.
 */
package vh

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Draws the divider above each item whose position the predicate accepts. */
class SpacingDecoration(private val predicate: Predicate, private val divider: Drawable) : RecyclerView.ItemDecoration() {

    /**
     * A fun interface, so Kotlin lambdas and Java callers can both supply it.
     */
    fun interface Predicate {
        fun test(position: Int): Boolean
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The divider's intrinsic height is the gap reserved above the row.
        if (predicate.test(parent.getChildAdapterPosition(view))) outRect.top = divider.intrinsicHeight
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!predicate.test(parent.getChildAdapterPosition(child))) continue
            // Horizontal bounds follow the parent's padding; vertical ones fill the reserved gap.
            divider.setBounds(parent.paddingLeft, child.top - divider.intrinsicHeight, parent.width - parent.paddingRight, child.top)
            divider.draw(canvas)
        }
    }
}
