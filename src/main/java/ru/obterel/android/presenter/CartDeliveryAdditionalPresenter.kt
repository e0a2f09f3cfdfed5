/*
 * Builds additional-product groups from the cart, lets the view raise or lower item counts, and
 * submits the final counts. On first view attach the cart is loaded and each product is mapped to
 * a group, which is then shown. Item events change counts in place and tell the view which
 * positions changed. Submitting flattens all groups into an id-to-count map and passes it to the
 * set-items use case, with a loading state shown until the callback answers.
 */
package ru.obterel.android.presenter

import bh.AdditionalGroup
import bh.AdditionalItem
import dh.AdditionalProductsMapper
import fg.SetAdditionalItemsUseCase
import fg.UpdateCartAdditionalUseCase
import kh.CartAdditionalView
import mh.AdditionalEvent
import model.Cart
import callback.Callback
import ru.obterel.android.data.cache.AppCache
import wg.CartRepository
import moxy.InjectViewState

@InjectViewState
class CartDeliveryAdditionalPresenter(
    private val repository: CartRepository,
    private val updateCartAdditionalUseCase: UpdateCartAdditionalUseCase,
    private val setAdditionalItemsUseCase: SetAdditionalItemsUseCase,
    private val additionalProductsMapper: AdditionalProductsMapper,
    private val appCache: AppCache
) : BasePresenter<CartAdditionalView>() {
    /**
     * The view is given this same list instance, so count changes made by item events reach it
     * without rebuilding the list.
     */
    private val items = mutableListOf<AdditionalGroup>()

    private fun showItems() {
        viewState.showItems(items)
    }

    private fun loadCart() {
        repository.cart().subscribe {
            onCartLoaded(it)
        }.dispose()
    }

    private fun onCartLoaded(cart: Cart) {
        // A null product list adds no groups, and the view is still shown.
        items.addAll(cart.products?.map { additionalProductsMapper.map(it) }.orEmpty())
        showItems()
    }

    fun onItemEvent(event: AdditionalEvent) {
        // Positions to refresh: the group's index, then the item's index within that group
        val updates = mutableListOf<Int>()

        when (event) {
            is AdditionalEvent.AdditionalItemAdded -> {
                val group = items.firstOrNull {
                    it.groupId == event.groupId
                }

                if (group != null) {
                    // The result holds the group index first and then the item index, e.g. group
                    // at 2 and item at 0 gives [2, 0]. An unknown group gives an empty list, and
                    // an unknown item leaves only [2].
                    updates.add(items.indexOf(group))
                    val item = group.items?.firstOrNull { it.id == event.id }
                    if (item != null) {
                        updates.add(items[updates.last()].items!!.indexOf(item))
                        item.count++
                    }
                }
            }
            is AdditionalEvent.AdditionalItemRemoved -> {
                val group = items.firstOrNull {
                    it.groupId == event.groupId
                }

                if (group != null) {
                    updates.add(items.indexOf(group))
                    val item = group.items?.firstOrNull { it.id == event.id }
                    if (item != null) {
                        updates.add(items[updates.last()].items!!.indexOf(item))
                        // The count never goes below zero, so removing an item at 0 still reports
                        // its position but keeps the count at 0.
                        item.count = if (item.count != 0) item.count - 1 else 0
                    }
                }
            }
        }

        viewState.onItemsUpdated(updates)
    }

    fun submitAdditionalItems() {
        val itemsForUpdate = mutableListOf<AdditionalItem>()

        items.forEach { additionalGroup ->
            itemsForUpdate.addAll(additionalGroup.items!!)
        }

        viewState.setLoading(true)

        // Both outcomes clear loading. Success asks the view to close, and an error is passed to
        // the view.
        val callback = object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                viewState.setLoading(false)
                viewState.onDismissRequested()
            }

            override fun onError(e: Throwable) {
                viewState.setLoading(false)
                viewState.showError(e)
            }
        }

        // If two items share an id, the later item's count wins in the map.
        setAdditionalItemsUseCase.execute(
            callback,
            itemsForUpdate.associateBy(keySelector = { it.id }, valueTransform = { it.count })
        )
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        loadCart()
    }
}
