/*
 * RecyclerView adapter for payment options. Each row's title comes from the kind of PaymentItem,
 * and its check mark comes from isSelected.
 */
package cart

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.obterel.android.R
import ru.obterel.android.databinding.ItemPaymentBinding
import zg.PaymentItem

/**
 * The payment choice list: one row an entry, the selected one checked; a tap picks the entry.
 */
class PaymentAdapter(private val onClick: (PaymentItem) -> Unit) : RecyclerView.Adapter<PaymentAdapter.ViewHolder>() {

    private var items: MutableList<PaymentItem> = mutableListOf()

    /**
     * Keeps the caller's list itself rather than a copy, and redraws every row.
     */
    fun setItems(items: MutableList<PaymentItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPaymentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.binding.root.context
        // The when has no else branch, so a new PaymentItem kind needs its own title here. Saved
        // cards show their number, and a saved SBP entry uses a fixed string resource.
        holder.binding.title.text = when (item) {
            is PaymentItem.Simple -> item.title
            is PaymentItem.SavedCard -> item.cardNumber
            is PaymentItem.NewCard -> item.title
            is PaymentItem.SavedSbp -> context.getString(R.string.payment_saved_sbp)
            is PaymentItem.Sbp -> item.title
        }
        holder.binding.selected.isChecked = item.isSelected
        // The tap only reports the item. Check marks change only when the caller sends items with
        // updated isSelected through setItems.
        holder.binding.root.setOnClickListener { onClick(item) }
    }

    class ViewHolder(val binding: ItemPaymentBinding) : RecyclerView.ViewHolder(binding.root)
}
