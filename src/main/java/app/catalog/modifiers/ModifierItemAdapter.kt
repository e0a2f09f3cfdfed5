/*
 * Lists the options of one modifier group and turns taps into add or remove actions for the card's
 * presenter. updateItems replaces the group and rebinds every row. A tap sends an action but keeps
 * the check as it was, so a row changes only when updated options arrive.
 */
package app.catalog.modifiers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.CatalogItem
import modifiergroup.ModifierGroup
import ru.obterel.android.databinding.ItemModifierBinding
import ru.obterel.android.presenter.CartItemPresenter
import utils.PriceFormatter

/**
 * The options of one modifier group; a tap chooses an option (ADD) or takes it back (REMOVE).
 * Rows of an item that cannot be changed do not react.
 */
internal class ModifierItemAdapter(
    private val isMutableItem: Boolean,
    private val onEvent: (CartItemPresenter.ModifierAction) -> Unit
) : RecyclerView.Adapter<ModifierItemAdapter.Holder>() {

    private var group: ModifierGroup? = null
    private var options: List<CatalogItem.Modifier> = emptyList()

    fun updateItems(group: ModifierGroup) {
        this.group = group
        options = group.options
        notifyDataSetChanged()
    }

    override fun getItemCount() = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemModifierBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = options[position]
        // Until a group is set, rows bind nothing; the options list is empty then anyway.
        val groupId = group?.id ?: return
        with(holder.binding) {
            modifierTitle.text = option.title
            // A free option shows no price; a priced option shows a plus sign before
            // PriceFormatter's text.
            modifierPrice.text = if (option.price > 0) "+${PriceFormatter.formatPrice(option.price)}" else ""
            modifierCheck.isChecked = option.isSelected
            // A disabled checkbox gets no clicks, so an item that cannot be changed never sends
            // actions.
            modifierCheck.isEnabled = isMutableItem
            modifierCheck.setOnClickListener {
                // The click has already toggled the box; this puts it back to the option's current
                // state, so the row waits for the presenter's answer.
                modifierCheck.isChecked = option.isSelected
                // A tap on a selected option asks to remove it, and a tap on an unselected option
                // asks to add it.
                val type = if (option.isSelected) CartItemPresenter.ModifierAction.Type.REMOVE else CartItemPresenter.ModifierAction.Type.ADD
                // itemId carries the group's id, so the receiver learns which group the option
                // belongs to.
                onEvent(CartItemPresenter.ModifierAction(itemId = groupId, modifierId = option.id, type = type))
            }
        }
    }

    class Holder(val binding: ItemModifierBinding) : RecyclerView.ViewHolder(binding.root)
}
