/*
 * Allows swiping left only, with no dragging; subclasses handle what the swipe does.
 */
package swipe

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Swiping a row to the left; what a swipe does is the subclass's. */
abstract class BaseSwipeCallback(protected val context: Context) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
    /**
     * Refuses every move, since no drag directions are set.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false
}
