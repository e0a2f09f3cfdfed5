/*
 * A ListAdapter that binds each DeliveryAddress to an ItemAddressBinding row and passes taps to
 * onClick; Diff decides row identity by type, id and search text together.
 */
package rh

import address.DeliveryAddress
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.obterel.android.databinding.ItemAddressBinding

/**
 * The address search's rows: saved addresses, suggestions or restaurants.
 */
class AddressAdapter(private val onClick: (DeliveryAddress) -> Unit) :
    ListAdapter<DeliveryAddress, AddressAdapter.Holder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemAddressBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        // Without a title the row joins street and house with a comma, as "Lenina, 5"; null parts
        // are dropped, so both null give an empty title.
        holder.binding.addressTitle.text = item.title ?: listOfNotNull(item.street, item.house).joinToString(", ")
        // The full address first, then the city, else empty.
        holder.binding.addressSubtitle.text = item.address ?: item.city.orEmpty()
        holder.binding.root.setOnClickListener { onClick(item) }
    }

    class Holder(val binding: ItemAddressBinding) : RecyclerView.ViewHolder(binding.root)

    private object Diff : DiffUtil.ItemCallback<DeliveryAddress>() {
        /**
         * Rows match only when type, id and searchText all agree; a change in any of them replaces
         * the row instead of updating it.
         */
        override fun areItemsTheSame(oldItem: DeliveryAddress, newItem: DeliveryAddress) =
            oldItem.type == newItem.type && oldItem.id == newItem.id && oldItem.searchText == newItem.searchText

        override fun areContentsTheSame(oldItem: DeliveryAddress, newItem: DeliveryAddress) = oldItem == newItem
    }
}
