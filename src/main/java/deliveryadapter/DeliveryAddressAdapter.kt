/*
 * setItems swaps in the caller's list without copying it and redraws every row. Each bound row
 * shows an address's title and subtitle and hands that address to onClick when tapped.
 */
package deliveryadapter

import address.AddressModel
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.obterel.android.databinding.ItemAddressBinding

/**
 * The address search's rows over the address map.
 */
class DeliveryAddressAdapter(private val onClick: (AddressModel) -> Unit) : RecyclerView.Adapter<DeliveryAddressAdapter.Holder>() {

    private var items: List<AddressModel> = emptyList()

    fun setItems(addresses: List<AddressModel>) {
        // The list reference is kept, so later changes to that list show only after the next
        // notify.
        items = addresses
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemAddressBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.addressTitle.text = item.title
        holder.binding.addressSubtitle.text = item.subtitle
        // The listener is set again on every bind, so a recycled row reports its new address.
        holder.binding.root.setOnClickListener { onClick(item) }
    }

    class Holder(val binding: ItemAddressBinding) : RecyclerView.ViewHolder(binding.root)
}
