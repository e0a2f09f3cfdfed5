/*
 * Reserves space above chosen rows in getItemOffsets and paints the drawable into that space in
 * onDraw.
 */
package vh

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A separator above each row whose adapter position the predicate accepts. */
class SeparatorDecoration(
    private val predicate: (Int) -> Boolean,
    private val drawable: Drawable
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The predicate may get NO_POSITION, -1, for a view with no adapter position.
        if (predicate(parent.getChildAdapterPosition(view))) outRect.top = drawable.intrinsicHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!predicate(parent.getChildAdapterPosition(child))) continue
            // Fills the reserved strip, as wide as the child, ending at the child's top.
            drawable.setBounds(child.left, child.top - drawable.intrinsicHeight, child.right, child.top)
            drawable.draw(c)
        }
    }
}
