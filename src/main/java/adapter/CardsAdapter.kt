/*
 * Shows the saved cards in a list, one row each, and passes taps back through Listener. A tap on
 * the row or on its check reports the card as chosen, and the bin reports it for deletion. The
 * adapter never changes isSelected itself, so a new default shows only after the owner calls
 * setItems with updated cards.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.UserInfo
import ru.obterel.android.databinding.ItemSavedCardBinding

/**
 * The saved cards: a row a card, the default one checked; a tap makes the card the default, the
 * bin marks it for deletion.
 */
class CardsAdapter(
    private var items: List<UserInfo.Card>,
    private val listener: Listener
) : RecyclerView.Adapter<CardsAdapter.ViewHolder>() {

    interface Listener {
        fun onDelete(card: UserInfo.Card)

        fun onSelect(card: UserInfo.Card)
    }

    fun setItems(items: List<UserInfo.Card>) {
        // Copies the list, so later changes to the caller's list cannot alter the rows without a
        // notify. Every row is then rebound.
        this.items = items.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSavedCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val card = items[position]
        with(holder.binding) {
            cardName.text = card.name
            cardDefault.isChecked = card.isSelected
            cardDefault.setOnClickListener { listener.onSelect(card) }
            root.setOnClickListener { listener.onSelect(card) }
            cardDelete.setOnClickListener { listener.onDelete(card) }
        }
    }

    class ViewHolder(val binding: ItemSavedCardBinding) : RecyclerView.ViewHolder(binding.root)
}
