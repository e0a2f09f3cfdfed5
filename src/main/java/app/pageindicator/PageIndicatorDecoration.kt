/*
 * Draws a row of rounded pills under a horizontally scrolling RecyclerView, one per adapter item,
 * where the first visible item's pill is wider and more opaque and hands that emphasis to the next
 * pill during a scroll. getItemOffsets reserves the space below each child, and onDraw paints into
 * it. onDraw centres the bounds rect, measures how far the first visible item has scrolled, and
 * passes that fraction to drawLtr or drawRtl. Those two lay the pills out from opposite ends
 * through drawPill, changing the shared paint and bounds on every frame.
 */
package app.pageindicator

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.obterel.android.R
import kotlin.math.roundToInt

class PageIndicatorDecoration(
    context: Context
) : RecyclerView.ItemDecoration() {

    companion object {
        /**
         * Taken from the system display metrics rather than the passed context, so every dp-based
         * size below follows the device density.
         */
        private val density = Resources.getSystem().displayMetrics.density
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.gray)
    }
    private val dotRadius = 4f * density
    private val dotHeight = dotRadius * 2
    private val horizontalGap = 4f * density
    /**
     * The factor 2.5 makes this a Double; it becomes whole pixels only when getItemOffsets
     * converts the sum to Int.
     */
    private val bottomSpacing = horizontalGap * 2.5
    private val bounds = RectF()
    /**
     * One pill height plus a gap above and below: 16 dp, or 32 px at density 2.
     */
    private val indicatorHeight = (horizontalGap * 2f) + dotHeight
    /**
     * Read once at construction from the system configuration, so a later change of layout
     * direction does not reach this instance.
     */
    private val isLtr = Resources.getSystem().configuration.layoutDirection == View.LAYOUT_DIRECTION_LTR

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        
        // Leaves room below each child whenever onDraw draws the pills, i.e. for two or more
        // items. At density 2 this is 32 + 20 = 52 px.
        outRect.bottom = when {
            ((parent.adapter?.itemCount ?: 0) < 2) -> 0
            else -> (indicatorHeight + bottomSpacing).toInt()
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val itemCount = adapter.itemCount

        if (itemCount == 0 || itemCount == 1) return

        // Without a LinearLayoutManager the first item counts as active; NO_POSITION means no
        // child is laid out yet.
        val itemPosition = (parent.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0

        if (itemPosition == RecyclerView.NO_POSITION) return

        // Half the row width: n+1 pill slots (the active pill takes two) plus n+1 gaps. At density
        // 1 with three items, (24 + 4 + 12 + 8) / 2 = 24, so the bounds span 48 px, exactly what
        // drawLtr uses.
        val width = (dotHeight * itemCount + horizontalGap + horizontalGap * itemCount + dotHeight) / 2
        val centerX = (parent.measuredWidth / 2).toFloat()
        val viewHeight = parent.height.toFloat()
        bounds.set(centerX - width, viewHeight - indicatorHeight, centerX + width, viewHeight)

        val firstVisibleItem = parent.layoutManager?.findViewByPosition(itemPosition) as View

        // Fraction of the first visible item scrolled past the left edge (in RTL, the right edge).
        // A left of -270 on a width of 1080 gives 0.25.
        val offsetPercent = (if (isLtr) firstVisibleItem.left * -1f else (firstVisibleItem.right - parent.width).toFloat()) / firstVisibleItem.width

        if (!isLtr) {
            drawRtl(canvas, itemCount, itemPosition, offsetPercent)
        } else {
            drawLtr(canvas, itemCount, itemPosition, offsetPercent)
        }
    }

    // The active pill shrinks and the next one grows while the page scrolls.
    private fun drawLtr(canvas: Canvas, childCount: Int, itemPosition: Int, offset: Float) {
        // The active pill is 2 - offset dots wide and the next one 1 + offset, always three
        // together, so later pills never shift. At offset 0.25 the active pill is 1.75 dots wide
        // with alpha 225, and the next is 1.25 dots wide with alpha 155.
        var elementStart = bounds.left + horizontalGap

        for (i in 0 until childCount) {
            val elementEnd: Float
            when (i) {
                itemPosition -> {
                    paint.alpha = 255 - (120 * offset).roundToInt()
                    elementEnd = 2 * dotHeight + elementStart - dotHeight * offset
                }

                itemPosition + 1 -> {
                    paint.alpha = (120 * offset).roundToInt() + 125
                    elementEnd = elementStart + dotHeight + dotHeight * offset
                }

                else -> {
                    paint.alpha = 125
                    elementEnd = elementStart + dotHeight
                }
            }

            drawPill(canvas, elementStart, elementEnd)

            elementStart = horizontalGap + elementEnd
        }
    }

    private fun drawRtl(canvas: Canvas, childCount: Int, itemPosition: Int, offset: Float) {
        // Mirrors drawLtr from the right edge moving left, so the first item's pill sits
        // rightmost.
        var elementEnd = bounds.right - horizontalGap

        for (i in 0 until childCount) {
            val elementStart: Float
            when (i) {
                itemPosition -> {
                    paint.alpha = 255 - (120 * offset).roundToInt()
                    elementStart = elementEnd - 2 * dotHeight + dotHeight * offset
                }

                itemPosition + 1 -> {
                    paint.alpha = (120 * offset).roundToInt() + 125
                    elementStart = elementEnd - dotHeight - dotHeight * offset
                }

                else -> {
                    paint.alpha = 125
                    elementStart = elementEnd - dotHeight
                }
            }

            drawPill(canvas, elementStart, elementEnd)

            elementEnd = elementStart - horizontalGap
        }
    }

    /**
     * Height and corner radius both come from dotRadius, so a pill one dotHeight wide is a circle
     * and wider pills have round ends. The alpha set by the caller stays on the shared paint.
     */
    private fun drawPill(canvas: Canvas, start: Float, end: Float) {
        canvas.drawRoundRect(
            start,
            bounds.centerY() - dotRadius,
            end,
            bounds.centerY() + dotRadius,
            dotRadius,
            dotRadius,
            paint
        )
    }
}
