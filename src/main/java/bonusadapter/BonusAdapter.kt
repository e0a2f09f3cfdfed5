/*
 * Lists bonus program levels in a RecyclerView: setItems replaces the rows and onBindViewHolder
 * fills each row from its level.
 */
package bonusadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.BonusProgram
import ru.obterel.android.R
import ru.obterel.android.databinding.ItemBonusLevelBinding
import utils.PriceFormatter

/** The bonus program's levels: name, the purchase sum that reaches it and its percent. */
class BonusAdapter : RecyclerView.Adapter<BonusAdapter.ViewHolder>() {

    private val items = mutableListOf<BonusProgram.Level>()

    /**
     * Copies the levels into the adapter's own list, so later changes to the caller's list don't
     * reach the rows, then redraws every row.
     */
    fun setItems(levels: List<BonusProgram.Level>) {
        items.clear()
        items.addAll(levels)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemBonusLevelBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val level = items[position]
        with(holder.binding) {
            levelTitle.text = level.title
            // A missing sum is shown as a formatted zero instead of blank.
            levelSum.text = PriceFormatter.formatPrice(level.sum ?: 0f)
            // The level's percent is filled into the bonus_level_percent string resource, using
            // the row's own context.
            levelPercent.text = root.context.getString(R.string.bonus_level_percent, level.percent)
        }
    }

    class ViewHolder(val binding: ItemBonusLevelBinding) : RecyclerView.ViewHolder(binding.root)
}
