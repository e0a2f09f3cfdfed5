/*
 * Lists the choices of a combo group with photo, title, description and extra price. It marks the
 * chosen one and reports a tap on either the row or its check. The adapter does not change the
 * choice itself: the owner passes updated items through setItems, which redraws all rows.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import catalog.ComboModifier
import ru.obterel.android.R
import ru.obterel.android.databinding.ItemComboModifierBinding
import utils.ImageLoader
import utils.PriceFormatter

/** The items of a combo group, the chosen one marked; a tap reports the item. */
class ComboAdapter(
    private var items: List<ComboModifier>,
    private val onClick: (ComboModifier) -> Unit
) : RecyclerView.Adapter<ComboAdapter.Holder>() {

    fun setItems(items: List<ComboModifier>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemComboModifierBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            comboTitle.text = item.title
            comboDescription.text = item.description
            // Only a surcharge is shown: 50 becomes a plus sign followed by the formatted 50. A
            // zero or negative price leaves the field blank.
            comboPrice.text = if (item.price > 0) "+${PriceFormatter.formatPrice(item.price)}" else ""
            comboSelected.isChecked = item.isSelected
            ImageLoader.load(comboPhoto, item.imageUrl, R.drawable.ic_food_placeholder)
            root.setOnClickListener { onClick(item) }
            comboSelected.setOnClickListener { onClick(item) }
        }
    }

    class Holder(val binding: ItemComboModifierBinding) : RecyclerView.ViewHolder(binding.root)
}
