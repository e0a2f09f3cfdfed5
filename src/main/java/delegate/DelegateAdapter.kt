/*
 * Each call receives the whole item collection and a position, so a delegate checks and binds the
 * item at that position itself; payloads carry partial-update data.
 */
package delegate

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * One kind of row of a list of mixed items: it claims the positions whose item it shows
 * (isForViewType), makes their holders and binds them.
 */
abstract class DelegateAdapter<T> {
    abstract fun isForViewType(items: T, position: Int): Boolean

    abstract fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun bindViewHolder(items: T, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>)
}
