/*
 * getItemOffsets opens a one-pixel gap left of every item but the first. onDraw, which runs under
 * the items, fills that gap for each child after the first one on screen.
 */
package decorations

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A one-pixel line of the colour between the items of a horizontal list. */
class SeparatorDecoration(color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = 1
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Spans the child's height in the one-pixel column just left of it.
            canvas.drawRect(child.left - 1f, child.top.toFloat(), child.left.toFloat(), child.bottom.toFloat(), paint)
        }
    }
}
