/*
 * Shows saved addresses as two-line rows, a short title and then the entrance, floor and flat,
 * built by the shortTitle and details extensions that SavedAddressesAdapter also uses. New lists
 * arrive through submitList and are diffed by address id. The highlight is kept as a position,
 * apart from the list data, so it has to be set again if rows shift.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import model.Address
import ru.obterel.android.R

/**
 * The saved addresses; a tap on one opens it. One row may be highlighted (the one just edited,
 * or one put back after a failed delete); highlighting a row also redraws it in place.
 */
class AddressAdapter(private val onClick: (Address) -> Unit) : ListAdapter<Address, AddressAdapter.Holder>(Diff) {

    /**
     * Holds the position of the tinted row, not an id; NO_POSITION (-1) means no row is tinted.
     */
    private var highlighted = RecyclerView.NO_POSITION

    fun highlight(position: Int) {
        val previous = highlighted
        highlighted = position
        // Only positions inside the current list are redrawn, so a stale value or -1 is skipped.
        // For example, highlight(2) after highlight(5) in a four-row list redraws row 2 only.
        if (previous in 0 until itemCount) notifyItemChanged(previous)
        if (position in 0 until itemCount) notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_saved_address, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(getItem(position), position == highlighted)

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.addressTitle)
        private val details = view.findViewById<TextView>(R.id.addressDetails)

        fun bind(address: Address, isHighlighted: Boolean) {
            title.text = address.shortTitle()
            details.text = address.details()
            // Rows that are not highlighted are set to white explicitly, because a recycled holder
            // may still carry the highlight color.
            val color = if (isHighlighted) R.color.highlight else android.R.color.white
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, color))
            itemView.setOnClickListener { onClick(address) }
        }
    }

    private object Diff : DiffUtil.ItemCallback<Address>() {
        override fun areItemsTheSame(oldItem: Address, newItem: Address) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Address, newItem: Address) = oldItem == newItem
    }
}

/** "Street, house", or the address's title when it has no street. */
fun Address.shortTitle(): String =
    listOfNotNull(street, house).filter { it.isNotBlank() }.joinToString(", ").ifEmpty { title.orEmpty() }

/** Entrance, floor and flat, as far as they are known. */
fun Address.details(): String = listOfNotNull(
    entrance?.takeIf { it.isNotBlank() }?.let { "подъезд $it" },
    floor?.takeIf { it.isNotBlank() }?.let { "этаж $it" },
    flat?.takeIf { it.isNotBlank() }?.let { if (it == "ч/д") "частный дом" else "кв. $it" }
).joinToString(", ")
