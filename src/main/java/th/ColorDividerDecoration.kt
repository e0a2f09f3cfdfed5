/*
 * Item decoration for a horizontal list. getItemOffsets leaves an 8 dp gap to the left of every
 * item but the first, and onDraw fills that gap with the palette's divider colour.
 */
package th

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import gh.ColorPalette

/** A gap in the divider colour between the items of a horizontal list. */
class ColorDividerDecoration(private val palette: ColorPalette) : RecyclerView.ItemDecoration() {

    private val paint = Paint()

    /**
     * 8 dp in pixels: at density 2.0 that is 16 px.
     */
    private fun gap(parent: RecyclerView): Int = (8 * parent.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 gets no gap, and neither does a view whose adapter position is NO_POSITION
        // (-1).
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = gap(parent)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        paint.color = palette.divider
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) > 0) {
                c.drawRect((child.left - gap(parent)).toFloat(), child.top.toFloat(), child.left.toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
