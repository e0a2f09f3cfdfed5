/*
 * A list delegate that claims CartModifier items from the cart's mixed list, shows each as a "+ "
 * text row and reports taps to the shared listener.
 */
package ph

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import delegate.DelegateAdapter
import extensions.inflate
import modifiers.CartModifier
import ru.obterel.android.R

/** Rows of modifiers in the cart's list, as "+ label"; a tap goes to the listener. */
class ModsAdapter(private val listener: ComplementsAdapter.Listener) : DelegateAdapter<List<Any>>() {

    override fun isForViewType(items: List<Any>, position: Int): Boolean = items[position] is CartModifier

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(parent.inflate(R.layout.item_cart_text_row)) {}

    override fun bindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The label comes first, then the name; with both null the row reads just "+ ".
        val modifier = items[position] as CartModifier
        (holder.itemView as TextView).text = "+ ${modifier.label ?: modifier.name.orEmpty()}"
        // The click listener is set again on every bind, so a recycled row always reports the
        // modifier it shows now.
        holder.itemView.setOnClickListener { listener.onComplementClick(modifier.id) }
    }
}
