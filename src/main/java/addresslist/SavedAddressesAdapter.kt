/*
 * Lists saved addresses with the same two-line row and text as AddressAdapter, but without diffing
 * or highlighting. setItems swaps in the list and redraws every row, and a tap reports the
 * address.
 */
package addresslist

import adapters.details
import adapters.shortTitle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.Address
import ru.obterel.android.R

/** The saved addresses; a tap on one opens it. */
class SavedAddressesAdapter(private val onClick: (Address) -> Unit) : RecyclerView.Adapter<SavedAddressesAdapter.Holder>() {

    private var items: MutableList<Address> = mutableListOf()

    fun setItems(items: MutableList<Address>) {
        // The list is kept, not copied, so changes the caller makes later show up only after
        // another notify.
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_saved_address, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.addressTitle)
        private val details = view.findViewById<TextView>(R.id.addressDetails)

        fun bind(address: Address) {
            title.text = address.shortTitle()
            details.text = address.details()
            // Set on each bind, so a recycled row reports the address it now shows.
            itemView.setOnClickListener { onClick(address) }
        }
    }
}
