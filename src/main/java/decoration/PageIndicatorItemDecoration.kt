/*
 * getItemOffsets reserves a band six radii deep along the bottom (or right) edge, and onDrawOver
 * draws the dots into that band above the items. Lists with fewer than two items get neither the
 * band nor the dots.
 */
package decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Dots under (or beside, when not horizontal) a paged list: one a page, the shown page's dark;
 * radius is a dot's radius in pixels.
 */
class PageIndicatorItemDecoration(
    private val radius: Int,
    private val isHorizontal: Boolean
) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if ((parent.adapter?.itemCount ?: 0) < 2) return
        if (isHorizontal) outRect.bottom = radius * 6 else outRect.right = radius * 6
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        if (count < 2) return
        // The first visible position counts as the shown page; with any other layout manager, page
        // 0 stays dark.
        val current = (parent.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        val step = radius * 4f
        for (i in 0 until count) {
            paint.color = if (i == current) 0xFF1E1E1E.toInt() else 0xFFBDBDBD.toInt()
            // Centres the row of dots: with 3 dots, radius 4 and width 300, the step is 16 and the
            // centres fall at 134, 150 and 166.
            val along = (if (isHorizontal) parent.width else parent.height) / 2f + (i - (count - 1) / 2f) * step
            val across = (if (isHorizontal) parent.height else parent.width) - radius * 3f
            if (isHorizontal) c.drawCircle(along, across, radius.toFloat(), paint) else c.drawCircle(across, along, radius.toFloat(), paint)
        }
    }
}
