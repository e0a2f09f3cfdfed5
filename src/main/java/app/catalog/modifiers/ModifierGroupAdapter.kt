/*
 * Shows a list of modifier groups in a RecyclerView, using a combo card or a grid of options for
 * each group depending on its type. updateItems diffs the incoming list against the current one
 * and dispatches the changes. markCategoryError sends a targeted payload that recolours a group's
 * counter without a full rebind. Group holders each host a nested ModifierItemAdapter built from
 * the constructor's column count, mutability flag and event callback. Combo holders forward taps
 * to onClick.
 */
package app.catalog.modifiers

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import model.CatalogItem
import ru.obterel.android.databinding.ComboItemBinding
import ru.obterel.android.databinding.ModifierGroupBinding
import utils.ImageLoader
import layouts.ItemLayout
import modifiergroup.ModifierGroup
import ru.obterel.android.R
import ru.obterel.android.presenter.CartItemPresenter
import utils.DpUtils

internal class ModifierGroupAdapter(
    private val countModifiersInRow: Int,
    private val isMutableItem: Boolean,
    private val onEvent: (CartItemPresenter.ModifierAction) -> Unit,
    private val onClick: (ModifierGroup) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var modifierGroups = emptyList<ModifierGroup>()

    fun updateItems(groups: List<ModifierGroup>) {
        // The callback takes the new list first and the old list second, the reverse of the usual
        // order, so the arguments must stay in this order.
        val diffCallback = ModifierGroupDiffCallback(groups, modifierGroups)
        // Passing true makes DiffUtil also look for moved items, so reordered groups are animated
        // as moves rather than as removals and insertions.
        val diffResult = DiffUtil.calculateDiff(diffCallback, true)
        // The list must be swapped before dispatching, because dispatch triggers binds that read
        // modifierGroups by position.
        modifierGroups = groups
        diffResult.dispatchUpdatesTo(this)
    }

    class ModifierGroupDiffCallback(
        private val newList: List<ModifierGroup>,
        private val oldList: List<ModifierGroup>
    ) : DiffUtil.Callback() {

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // A group whose title, limits or options (with their selection) changed is rebound.
            return oldItem == newItem
        }

        // Same instance means no payload; otherwise the old item is handed over as payload
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            // The old group is never an ErrorPayload, so the payload bind below falls through to a
            // full bind for any changed group.
            return if (oldList[oldItemPosition] === newList[newItemPosition]) null else oldList[oldItemPosition]
        }
    }

    fun markCategoryError(categoryId: Int, errorState: Boolean) {
        // Every position whose group id equals categoryId is notified. If no group matches,
        // nothing happens.
        modifierGroups.forEachIndexed { position, modifierGroup ->
            if (categoryId == modifierGroup.id) {
                notifyItemChanged(position, ErrorPayload(categoryId, ErrorState(errorState)))
            }
        }
    }

    /**
     * The payload bind reads only errorState; categoryId is carried but not read there.
     */
    private class ErrorPayload(
        val categoryId: Int,
        val errorState: ErrorState
    )

    class ErrorState(
        val errorState: Boolean
    )

    override fun getItemCount(): Int = modifierGroups.size

    override fun getItemViewType(position: Int): Int {
        // The view type is the ordinal of the group's type. onCreateViewHolder turns only the
        // COMBO ordinal into a combo holder and gives every other type a group holder.
        return modifierGroups[position].type.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val modifierGroup = modifierGroups[position]
        // A holder is exactly one of the two kinds, so only the matching bind runs.
        if (holder is ModifierGroupViewHolder) {
            holder.bind(modifierGroup)
        }
        if (holder is ComboItemViewHolder) {
            holder.bind(modifierGroup)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        // Only an error payload on a group holder gets a partial update; anything else rebinds fully
        val payload = payloads.firstOrNull()
        // RecyclerView may merge several payloads into this list, but only the first is inspected.
        // An error payload queued behind another payload is therefore handled by a full bind.
        if (payloads.isNotEmpty() && payload is ErrorPayload && holder is ModifierGroupViewHolder) {
            holder.updateErrorState(
                modifierGroups[position],
                payload.errorState
            )
            return
        }
        onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == ItemLayout.Kind.COMBO.ordinal) {
            ComboItemViewHolder(ComboItemBinding.inflate(inflater, parent, false))
        } else {
            ModifierGroupViewHolder(ModifierGroupBinding.inflate(inflater, parent, false))
        }
    }

    inner class ModifierGroupViewHolder(private val binding: ModifierGroupBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val adapter: ModifierItemAdapter

        init {
            // The span count is set once per holder, and every group bound later into a reused
            // holder keeps the same column count.
            binding.e.layoutManager = GridLayoutManager(binding.root.context, countModifiersInRow)
            adapter = ModifierItemAdapter(isMutableItem, onEvent)
            binding.e.adapter = adapter
        }

        /**
         * Sets the counter's text colour as a side effect and returns its background tint. The
         * error state wins over a met minimum, so an erroring group is red even when enough
         * options are chosen.
         */
        private fun resolveButtonTint(isMoreThanMin: Boolean, errorState: Boolean): ColorStateList? {
            return when {
                errorState -> {
                    binding.b.setTextColor(ContextCompat.getColor(binding.root.context, R.color.error_text))
                    ContextCompat.getColorStateList(
                        binding.b.context,
                        R.color.error_tint
                    )
                }
                isMoreThanMin -> {
                    binding.b.setTextColor(ContextCompat.getColor(binding.b.context, R.color.alive))
                    ContextCompat.getColorStateList(
                        binding.root.context,
                        R.color.alive_tint
                    )
                }
                else -> {
                    binding.b.setTextColor(ContextCompat.getColor(binding.root.context, R.color.error_text))
                    ContextCompat.getColorStateList(
                        binding.root.context,
                        R.color.negative
                    )
                }
            }
        }

        private fun updateCounter(model: ModifierGroup, errorState: Boolean) {
            // For example, if selected options have counts 1 and 2 and a third selected option has
            // quantity 0, the counter reads "3 из" followed by maxCount.
            val count = model.options
                .filter { it.isSelected }
                .filter { it.quantity != 0 }
                .sumBy { it.count }
            binding.b.text = String.format("%s %s %s", count, "из", model.maxCount)
            // A null minCount becomes Int.MIN_VALUE, so any count meets it.
            val isMoreThanMin = count >= (model.minCount ?: Int.MIN_VALUE)

            binding.b.backgroundTintList = resolveButtonTint(isMoreThanMin, errorState)
            DpUtils.show(binding.b)
        }

        fun bind(model: ModifierGroup) {
            DpUtils.show(binding.c)
            binding.c.text = model.title
            adapter.updateItems(model)

            // The counter appears only for mutable items whose group needs at least one choice.
            // Passing false means every full bind clears any earlier error colouring.
            if ((model.minCount ?: 0) > 0 && isMutableItem) {
                DpUtils.show(binding.b)
                updateCounter(model, false)
            } else {
                DpUtils.hide(binding.b)
            }
        }

        fun updateErrorState(modifierGroup: ModifierGroup, errorState: ErrorState) {
            // The counter is refreshed only if bind showed it, so an error payload never reveals a
            // hidden counter.
            if (binding.b.visibility == VISIBLE) {
                updateCounter(modifierGroup, errorState.errorState)
            }
            // Clearing the error also refreshes the nested options. Setting the error leaves them
            // untouched.
            if (!errorState.errorState) {
                adapter.updateItems(modifierGroup)
            }
        }
    }

    inner class ComboItemViewHolder(private val binding: ComboItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private fun onItemClick(modifierGroup: ModifierGroup, view: View) {
            onClick.invoke(modifierGroup)
        }

        fun bind(modifierGroup: ModifierGroup) {
            // For items that cannot be changed, the card gets the highlight tint, and its click
            // listener and clickability are removed.
            if (!isMutableItem) {
                binding.g.backgroundTintList =
                    ContextCompat.getColorStateList(binding.root.context, R.color.highlight)
                binding.b.setOnClickListener(null)
                binding.b.isClickable = false
                binding.h.setTextColor(ContextCompat.getColor(binding.root.context, R.color.title))
                binding.c.setTextColor(ContextCompat.getColor(binding.root.context, R.color.title))
            } else {
                // The listener captures the group from this bind. A later bind into the same
                // holder replaces it, so taps always report the current group.
                binding.b.setOnClickListener { view ->
                    onItemClick(modifierGroup, view)
                }
                binding.b.isClickable = true
                binding.h.setTextColor(ContextCompat.getColorStateList(binding.root.context, R.color.text_black))
                binding.c.setTextColor(ContextCompat.getColorStateList(binding.root.context, R.color.text_black))

                binding.g.backgroundTintList = ContextCompat.getColorStateList(binding.root.context, R.color.white)
            }

            // Only the first selected option is shown. With no selection, view f shows the group
            // title and card g is hidden, and the reverse applies otherwise.
            val comboItem: CatalogItem.Modifier? = modifierGroup.options.find { it.isSelected }

            binding.f.visibility = if (comboItem == null) VISIBLE else GONE
            binding.g.visibility = if (comboItem == null) GONE else VISIBLE
            if (comboItem == null) {
                binding.f.text = modifierGroup.title
            } else {
                ImageLoader.loadImage(binding.d, comboItem.photos?.firstOrNull())
                binding.h.text = comboItem.name
                binding.c.text = comboItem.description.orEmpty()
                // The description view is hidden when the description is null or empty.
                binding.c.visibility = if (comboItem.description.isNullOrEmpty()) GONE else VISIBLE
            }
        }
    }
}
