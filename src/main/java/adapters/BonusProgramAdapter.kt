/*
 * Lists the bonus program's cards, each as a title and a description. setItems replaces the whole
 * content and redraws every row.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.BonusProgram
import ru.obterel.android.databinding.ItemBonusProgramBinding

/** The bonus program's items: what the card gives, each with its title and description. */
class BonusProgramAdapter : RecyclerView.Adapter<BonusProgramAdapter.ViewHolder>() {

    /**
     * The adapter keeps its own list and fills it by copying in setItems, so the caller's list can
     * change later without touching the rows.
     */
    private val items = mutableListOf<BonusProgram.Card>()

    fun setItems(cards: List<BonusProgram.Card>) {
        // Clearing first means that a call with an empty list leaves the adapter empty.
        items.clear()
        items.addAll(cards)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemBonusProgramBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.itemTitle.text = item.title
        holder.binding.itemDescription.text = item.description
    }

    class ViewHolder(val binding: ItemBonusProgramBinding) : RecyclerView.ViewHolder(binding.root)
}
