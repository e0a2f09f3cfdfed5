/*
 * Shows recommended products through a ListAdapter. Every view holder gets onAction, which turns a
 * card's Action into one of the three constructor callbacks. ShowCard passes on only the product
 * id. updateItem redraws one card without submitting a new list.
 */
package app.cart2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import ru.obterel.android.databinding.CartItemBinding
import ru.obterel.android.model.CatalogItemModel

/**
 * The products recommended to add to the cart: a card each, with its count in the cart and +/-.
 */
class CartAdapter(
    private val onAdd: (CatalogItemModel) -> Unit,
    private val onRemove: (CatalogItemModel) -> Unit,
    private val onShowCard: (Int) -> Unit
) : ListAdapter<CatalogItemModel, CartItemViewHolder>(DIFF) {

    /** What a card asks for. */
    sealed class Action(val item: CatalogItemModel) {
        class Add(item: CatalogItemModel) : Action(item)
        class Remove(item: CatalogItemModel) : Action(item)
        class ShowCard(item: CatalogItemModel) : Action(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartItemViewHolder =
        CartItemViewHolder(CartItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), ::onAction, true)

    override fun onBindViewHolder(holder: CartItemViewHolder, position: Int) = holder.bind(getItem(position))

    /** Redraws the card of the product with this id. */
    fun updateItem(id: Int) {
        // An id that is not in currentList gives -1, and then nothing is redrawn.
        val position = currentList.indexOfFirst { it.id == id }
        if (position >= 0) notifyItemChanged(position)
    }

    /**
     * The when covers the sealed Action with no else branch, so a new Action subclass needs a
     * branch here.
     */
    private fun onAction(action: Action) = when (action) {
        is Action.Add -> onAdd(action.item)
        is Action.Remove -> onRemove(action.item)
        is Action.ShowCard -> onShowCard(action.item.id)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<CatalogItemModel>() {
            override fun areItemsTheSame(oldItem: CatalogItemModel, newItem: CatalogItemModel) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: CatalogItemModel, newItem: CatalogItemModel) =
                oldItem === newItem && oldItem.cartCount == newItem.cartCount
        }
    }
}
