/*
 * Shows a horizontal list of cart items as fixed-width cards and reports select or deselect taps
 * through onClick with an ADD or REMOVE action. The adapter owns the current list: updateItems
 * diffs it against a new list with DiffCallback, dispatches the row changes, then swaps the list
 * in. Each ItemViewHolder binds its card in a fixed order: image, select button, title and
 * composition, then weight, quantity and nutrients. The nutrients step reads the weight view's
 * visibility, so bindWeight has to run before bindNutrients.
 */
package app.catalog.modifiers

import databinding.ItemCartBinding

import model.CartItem

import strings.StringUtils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import collections.CollectionUtils

import ru.obterel.android.R
import ru.obterel.android.feature.catalog.screens.item.CartItemPresenter

import utils.ImageLoader

import views.DpUtils

class CartAdapter(
    private var items: List<CartItem>,
    private val screenWidth: Int,
    private val onClick: (CartItem, CartItemPresenter.Action.Type) -> Unit
) : RecyclerView.Adapter<CartAdapter.ItemViewHolder>() {
    /**
     * Worked once per adapter: 80 is subtracted before conversion, so a screenWidth of 360 gives
     * DpUtils.dpToPx(280) for every card.
     */
    private val itemWidth = DpUtils.dpToPx(screenWidth - 80)
    private var hasSelection = false

    inner class ItemViewHolder(private val binding: ItemCartBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CartItem) {
            bindItem(item)
        }

        init {
            // Show only as many lines as fit into the laid-out height
            binding.compositionText.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                if (v is TextView) {
                    val fm = v.paint.fontMetrics
                    // Android font ascent is negative, so descent minus ascent is the full height
                    // of one line.
                    val lineHeight = fm.descent - fm.ascent
                    // Integer truncation keeps only whole lines, so a 100 px view with a 24 px
                    // line height gets 4 lines.
                    v.maxLines = (v.height / lineHeight).toInt()
                }
            }
        }

        private fun setSelectedLabel(selected: Boolean, context: Context) {
            if (selected) {
                binding.selectButton.text = context.getText(R.string.label_selected)
            } else {
                binding.selectButton.text = context.getText(R.string.label_select)
            }
        }

        /**
         * A selected button gets the largest possible minimum width, so it stretches as far as its
         * parent allows. An unselected button gets the WRAP_CONTENT constant as its minimum.
         */
        private fun setLabelWidth(selected: Boolean) {
            if (selected) {
                binding.selectButton.minimumWidth = Int.MAX_VALUE
            } else {
                binding.selectButton.minimumWidth = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        private fun bindItem(comboItem: CartItem) {
            val context = binding.root.context

            // Layout params are replaced on every bind, so recycled cards also take the fixed
            // itemWidth and the full parent height.
            binding.root.layoutParams = ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)


            // Only the first image of the item is shown.
            val url = CollectionUtils.firstOrNull(comboItem.images)
            ImageLoader.load(binding.itemPhoto, url)

            setSelectedLabel(comboItem.selected, context)
            setLabelWidth(comboItem.selected)

            // The action is chosen from comboItem.selected at the moment of the tap. The label is
            // then reread from the same object, so it changes only if onClick updated that item's
            // selected flag.
            binding.selectButton.setOnClickListener {
                setLabelWidth(false)
                onClick(comboItem, if (comboItem.selected) {
                    CartItemPresenter.Action.Type.REMOVE
                } else {
                    CartItemPresenter.Action.Type.ADD
                })
                setSelectedLabel(comboItem.selected, context)
            }

            binding.selectButton.isChecked = comboItem.selected
            binding.titleText.text = comboItem.title
            binding.compositionText.text = comboItem.composition

            // An empty composition uses setInvisible here, while the weight and nutrient views use
            // setGone.
            if (comboItem.composition.isNotEmpty()) {
                DpUtils.setVisible(binding.compositionText)
            } else {
                DpUtils.setInvisible(binding.compositionText)
            }

            // Keep this order: bindNutrients checks whether itemWeight is visible, and bindWeight
            // is what sets that.
            bindWeight(comboItem)
            bindQuantity(comboItem)
            bindNutrients(
                fats = comboItem.fats,
                proteins = comboItem.proteins,
                carbohydrates = comboItem.carbohydrates,
                calories = comboItem.calories,
                context = context
            )

        }

        private fun bindNutrients(
            fats: String,
            proteins: String,
            carbohydrates: String,
            calories: String,
            context: Context
        ) {
            // When no weight is shown, the nutrient panel is collapsed and the weight view's click
            // handler is cleared.
            if(binding.itemWeight.visibility != View.VISIBLE) {
                DpUtils.setGone(binding.nutrientsLayout)
                binding.itemWeight.setOnClickListener(null)
            }

            // When all four values are empty, there is nothing to expand, so the toggle icon, the
            // panel and the click handler are all removed.
            if(calories.isEmpty()
                && proteins.isEmpty()
                && fats.isEmpty()
                && carbohydrates.isEmpty()
            ) {
                binding.itemWeight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                DpUtils.setGone(binding.nutrientsLayout)
                binding.itemWeight.setOnClickListener(null)
                return
            }

            // Each tap on the weight flips the panel between VISIBLE and GONE and swaps the icon
            // to match: minus when open, plus when closed.
            binding.itemWeight.setOnClickListener {
                binding.nutrientsLayout.visibility = if (binding.nutrientsLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                if(binding.nutrientsLayout.visibility == View.VISIBLE) {
                    binding.itemWeight.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_minus_small, 0, 0, 0
                    )
                } else {
                    binding.itemWeight.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_plus_small, 0, 0, 0
                    )
                }
            }

            binding.fatsText.text = context.getString(R.string.fats, fats)
            binding.proteinsText.text = context.getString(R.string.proteins, proteins)
            binding.carbohydratesText.text = context.getString(R.string.carbohydrates, carbohydrates)
            binding.caloriesText.text = context.getString(R.string.calories, calories)
        }

        private fun bindQuantity(comboItem: CartItem) {
            // A count of zero or below hides the quantity. Exactly 10 prints as "10". Other counts
            // get one decimal with a dot, so 2.5 gives "2.5" and 3 gives "3.0".
            if (comboItem.comboCount > 0f) {
                binding.quantityText.text = if (comboItem.comboCount == 10f) {
                    "10"
                } else {
                    String.format(Locale.US, "%.01f", comboItem.comboCount)
                }
                binding.quantityText.visibility = View.VISIBLE
            } else {
                binding.quantityText.visibility = View.GONE
            }
        }


        private fun bindWeight(comboItem: CartItem) {
            // A blank weight removes the weight view from layout, which also makes bindNutrients
            // collapse the nutrient panel.
            if (!StringUtils.isBlank(comboItem.weight)) {
                binding.itemWeight.text = comboItem.weight
                DpUtils.setVisible(binding.itemWeight)
            } else {
                DpUtils.setGone(binding.itemWeight)
            }
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val binding = ItemCartBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    /**
     * Returns true when the id order differs or when some id's selected flag changed. hasSelection
     * becomes true if any new item has a comboAmount above zero, so amounts [0.0, 1.5] give true
     * and an empty list gives false.
     */
    fun updateItems(newItems: List<CartItem>): Boolean {
        // The new list is passed first here, matching the DiffCallback constructor's parameter
        // order.
        val diffCallback = DiffCallback(newItems, items)
        // Passing true makes DiffUtil also detect rows that moved.
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(diffCallback, true)
        diffResult.dispatchUpdatesTo(this)
        items = newItems
        val first = newItems.firstOrNull {
            it.comboAmount > 0.0
        }
        this.hasSelection = first != null
        return diffCallback.changed
    }

    override fun getItemCount(): Int = items.size

    class DiffCallback(
        private val newList: List<CartItem>,
        private val oldList: List<CartItem>
    ) : DiffUtil.Callback() {

        // Rows added, removed or moved change the run of ids; areContentsTheSame marks the rest.
        var changed = oldList.map { it.id } != newList.map { it.id }
            private set

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * DiffUtil calls this only for pairs whose ids already match. Only selected is compared,
         * so changes to other fields do not rebind a row. Any mismatch also sets changed.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            val same = oldItem.id == newItem.id && oldItem.selected == newItem.selected
            if (!same) changed = true
            return same
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        /**
         * Reference inequality is enough to return the old item as a payload. onBindViewHolder
         * here takes no payloads, so the row still rebinds in full.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            if(oldList[oldItemPosition] !== newList[newItemPosition]) {
                return oldList[oldItemPosition]
            }

            return null
        }
    }
}
