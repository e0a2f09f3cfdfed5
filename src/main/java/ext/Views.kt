/*
 * View helpers in the ext package: visibility, a truncating dp conversion and scrolling a list to
 * an item.
 */
package ext

import android.content.res.Resources
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** This many dp in pixels of the device's screen. */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Scrolls the list so that the item at position shows; a negative offset leaves the item where
 * the layout manager puts it, another one puts it that many pixels from the start.
 */
fun RecyclerView.scrollToItem(position: Int, offset: Int) {
    val manager = layoutManager
    // For example, position 5 with offset 0 on a LinearLayoutManager jumps so item 5 starts the
    // list. Offset -1, or another layout manager, scrolls smoothly until the item shows.
    if (offset >= 0 && manager is LinearLayoutManager) {
        manager.scrollToPositionWithOffset(position, offset)
    } else {
        smoothScrollToPosition(position)
    }
}
