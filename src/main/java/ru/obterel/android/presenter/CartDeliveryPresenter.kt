/*
 * Drives the cart delivery screen by reading carts from the repository and pushing items, summary,
 * totals, promo events and banners to the view. It also runs use cases for promo codes, gifts,
 * item changes, cart deletion and cart flags. On first attach it reads the current cart once, then
 * follows later cart emissions, and reports the cart counter to analytics. The fields cartItems,
 * visibleItems, promoEvents and itemModels hold the last cart state that the public actions read.
 * Checkout runs observeCartMinimum, then checkMinimumAmount, validateGiftSelection,
 * showGiftsOrProceed, saveGiftSelection, applyCartFlags and finally obtainCart, and each step may
 * stop the chain.
 */
package ru.obterel.android.presenter

import android.util.Log
import mapper.CartMapper
import mapper.CatalogItemModelMapper
import fg.AddCartItemUseCase
import usecase.AddPromoCodeUseCase
import usecase.DeleteCartUseCase
import fg.GetLastObtainedCartUseCase
import usecase.ObtainCartUseCase
import fg.RemoveCartItemUseCase
import fg.SelectGiftsUseCase
import usecase.SetCartFlagsUseCase
import sales.AdditionalSalesUseCase
import utils.PriceFormatter
import analytics.Analytics2
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kh.CartDeliveryView
import moxy.InjectViewState
import promo.ActivatePromoEventsUseCase
import promo.DeletePromoEventsUseCase
import model.Cart
import response.RecommendedProductsResponse.Group as ProductsGroup
import model.Cart.Product as CartProduct
import model.Gift
import model.ExcludedItem
import callback.Callback
import modifiers.CartModifier
import ru.goulash.sytyikorol.R
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.view.component.PromoEventCard
import ru.obterel.android.view.fragment.CartDeliveryFragment
import wg.CartRepository
import ru.obterel.android.model.CatalogItemModel
import model.PromoEvent
import model.PromoEventStatus

/**
 * Moxy presenter: every view call goes through viewState, and the presenter keeps no reference to
 * a concrete view.
 */
@InjectViewState
class CartDeliveryPresenter(
    private val appCache: AppCache,
    private val repository: CartRepository,
    private val selectGiftsUseCase: SelectGiftsUseCase,
    private val mapper: CartMapper,
    private val additionalSalesUseCase: AdditionalSalesUseCase,
    private val analyticsUtility: Analytics2,
    private val addCartItemUseCase: AddCartItemUseCase,
    private val setCartFlagsUseCase: SetCartFlagsUseCase,
    private val addPromoCodeUseCase: AddPromoCodeUseCase,
    private val obtainCartUseCase: ObtainCartUseCase,
    private val deleteCartUseCase: DeleteCartUseCase,
    private val removeCartItemUseCase: RemoveCartItemUseCase,
    private val catalogItemModelMapper: CatalogItemModelMapper,
    private val deletePromoEventsUseCase: DeletePromoEventsUseCase,
    private val activatePromoEventsUseCase: ActivatePromoEventsUseCase,
    private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase
) : BasePresenter<CartDeliveryView>() {

    /**
     * Stays null until the first cart arrives, and addCartItem returns early while it is null.
     */
    private var cartItems: List<ExcludedItem>? = null
    private var extraItems: List<Any> = emptyList()
    /**
     * Replaced whenever a cart or promo answer arrives; validateGiftSelection checks gift counts
     * against this list.
     */
    private var promoEvents: List<PromoEvent> = emptyList()

    /**
     * Only showCartItems rebuilds this list, and saveGiftSelection reads whether it is empty.
     */
    private val visibleItems : MutableList<ExcludedItem> = ArrayList()
    /**
     * Filled only by loadCartItemModels; until then refreshItemModels does nothing.
     */
    private var itemModels : MutableList<CatalogItemModel> = ArrayList()

    /**
     * A product counts as free when no option has a positive count, so a product with no options
     * counts too. Since validateGiftSelection passes null, the no-free-products path reaches
     * applyCartFlags without a gift request.
     */
    private fun showGiftsOrProceed(cart: Cart, selections: List<Gift>?) {
        val freeProducts = cart.products?.filter { product ->
            product.options.all { it.count <= 0 }
        }
        if (freeProducts.isNullOrEmpty()) {
            saveGiftSelection(selections = selections)
        } else {
            viewState.showConfirmation(freeProducts)
        }
    }

    private fun checkMinimumAmount(cart: Cart) {
        // Example: minimumAmount 500 and total 420 give 80, which is formatted into the message; a
        // total of 500 or more gives zero or less, and the chain goes on.
        val difference = cart.minimumAmount - cart.total
        if (difference > 0) {
            viewState.showMinimumAmount(
                    R.string.cart_minimum_amount_message_check,
                    PriceFormatter.format(difference)
            )
        } else {
            validateGiftSelection(cart)
        }
    }

    private fun validateGiftSelection(cart: Cart) {
        // The return below exits validateGiftSelection itself, because forEach is inline, so one
        // mismatched promo stops the checkout chain.
        promoEvents.forEach {
            if (it.status == PromoEventStatus.Active) {
                val giftInfo = it.giftInfo
                if (giftInfo != null
                        && giftInfo.items.orEmpty().sumBy { selection -> selection.count } != giftInfo.count) {
                    viewState.showErrorRes(R.string.error_no_gifts_selected)
                    return
                }
            }
        }
        showGiftsOrProceed(cart, null)
    }

    /**
     * A null list on either side counts as different, so the first cart always replaces a null
     * cartItems. Elements are compared by position, so the same items in another order also count
     * as different.
     */
    private fun sameElements(first: List<Any>?, second: List<Any>?): Boolean {
        if (first == null || second == null || first.size != second.size) return false
        return first.indices.all { first[it] == second[it] }
    }

    /**
     * Each answer's models replace those of the last one in itemModels. On error the list and
     * view stay as they were.
     */
    private fun loadCartItemModels(items: List<ExcludedItem>) {
        additionalSalesUseCase.execute(object : Callback<List<ProductsGroup>>() {
            override fun onSuccess(response: List<ProductsGroup>) {
                itemModels.clear()
                response.forEach { group ->
                    itemModels.addAll(group.products.map { catalogItemModelMapper.map(it, null) })
                }
                viewState.showItemModels(itemModels)
                // Uses the list passed when the request was made, which may be older than
                // cartItems by the time the answer arrives.
                refreshItemModels(items)
            }

            override fun onError(e: Throwable) {}
        }, null)
    }

    /**
     * Last step of the checkout chain; loading is cleared on both success and error, and only
     * success calls showCart.
     */
    private fun obtainCart() {
        viewState.setLoading(true)

        obtainCartUseCase.execute(object : Callback<Cart>() {
            override fun onError(ex: Throwable) {
                viewState.setLoading(false)
                viewState.showError(ex)
            }

            override fun onSuccess(response: Cart) {
                viewState.setLoading(false)
                viewState.showCart()
            }
        }, ObtainCartUseCase.Params(true))
    }

    /**
     * An empty cart leaves visibleItems as it was. Otherwise it is rebuilt with the visible items
     * whose amount is above zero.
     */
    private fun showCartItems(cart: Cart, scrollToProduct: Int?) {
        val cartItems = cart.items

        // The view gets a fresh empty list here, not visibleItems.
        if (cartItems.isEmpty()) {
            viewState.showCartItems(emptyList(), null)
            viewState.setEmpty(true)
            return
        }

        visibleItems.clear()
        for (item in cartItems) {
            if (item.amount > 0.0 && !item.isHidden) {
                visibleItems.add(item)
            }
        }

        viewState.showCartItems(visibleItems, scrollToProduct)
    }

    private fun trackItemAdded(cart: Cart, productId: Int, modifiedQuantity: Double) {
        // Returns silently when the answer's cart has no line with this id; a null name is sent as
        // an empty string.
        val item = cart.items.firstOrNull { it.id == productId } ?: return
        analyticsUtility.trackItemAdded(
                productId, item.name ?: "", item.price, modifiedQuantity, "", CartDeliveryFragment::class.java.canonicalName ?: ""
        )
    }

    /**
     * Null when removeCartItem found no line with the id.
     */
    private fun trackItemRemoved(item: ExcludedItem?) {
        if (item == null) return

        analyticsUtility.trackItemRemoved(
            "", item.price, item.id, item.name ?: ""
        )
    }

    private fun updateCartCounter() {
        // Items size counts cart lines, not unit quantities; errors are ignored, so no counter is
        // sent.
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onError(ex: Throwable) {}

            override fun onSuccess(response: Cart) {
                analyticsUtility.trackCartCounter(response.items.size, response.totalPrice)
            }
        }, null)
    }

    private fun observeCartUpdates() {
        repository.observeCarts(object : Observer<Cart> {
            override fun onSubscribe(d: Disposable) {
                // The subscription goes to addDisposable with the presenter's other disposables.
                addDisposable(d)
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
            override fun onNext(cart: Cart) {
                showCartItems(cart, null)
                viewState.showCartSummary(cart)
                showPromoBanners(cart.products)
                promoEvents = mapper.map(cart.promoEventData)
                viewState.showPromoEvents(promoEvents)
                // cartItems is replaced only when the content differs, but the item models are
                // refreshed on every emission.
                val cartChanged = !sameElements(cart.items, cartItems)

                if (cartChanged) {
                    cartItems = cart.items
                }
                refreshItemModels(cart.items)
            }
        })
    }

    private fun showPromoBanners(products: List<CartProduct>?) {
        viewState.showAdditionalItems(products ?: emptyList())
    }

    private fun refreshItemModels(items: List<ExcludedItem>?) {
        if (itemModels.isEmpty()) return
        itemModels.forEach {
            // Gifts are cleared before updateItems, so a model keeps gifts only if updateItems
            // sets them again.
            if (it.hasGifts()) it.setGifts(emptyList())
            it.updateItems(items)
            viewState.updateItem(it.id)
        }
    }

    private fun subscribeCartChanges() {
        // The subscription is disposed right after subscribe, so the lambda runs only for a value
        // emitted during subscribe, making this a one-shot read.
        repository.observeCart()
            .subscribe({
                showCartItems(it, null)
                viewState.showTotalPrice(it.totalPrice)
                viewState.showCartSummary(it)
                promoEvents = mapper.map(it.promoEventData)
                viewState.showPromoEvents(promoEvents)
                showPromoBanners(it.products)
                cartItems = it.items
                // Only this path requests additional-sales models, so they load once per one-shot
                // read, not on every emission.
                loadCartItemModels(it.items)
            }).dispose()
    }

    private fun showGiftPromoCard(promoEvents: List<PromoEvent>, code: String) {
        // Needs an exact code match, and only a promo of gift type opens the gift card.
        val promoEvent = promoEvents.find { it.code == code } ?: return
        if (promoEvent.info?.type == PromoEventCard.PromoType.GIFT.type) {
            viewState.showGiftPromo(promoEvent)
            return
        }
    }

    fun applyPromoCode(code: String) {
        // An empty code sends nothing and leaves the loading state untouched.
        if (code.isEmpty()) return;
        viewState.setLoading(true)
        addPromoCodeUseCase.execute(object: Callback<Cart>() {
            override fun onError(ex: Throwable) {
                viewState.setLoading(false)
                viewState.setPromoApplied(false)
                viewState.showErrorMessage(ex.message)
            }

            override fun onSuccess(cart: Cart) {
                promoEvents = mapper.map(cart.promoEventData)
                viewState.showPromoEvents(promoEvents)
                viewState.showPromoCodeSuccess()
                viewState.setLoading(false)
                viewState.setPromoApplied(true)
                showGiftPromoCard(promoEvents, code)
            }
        }, code)
    }

    fun saveGiftSelection(selections: List<Gift>?) {
        // Example: null selections, or an empty list with no visible items, skip the gift request;
        // an empty list with visible items is still sent. On success loading stays on until
        // obtainCart clears it.
        if (selections == null || (selections.isEmpty() && visibleItems.isEmpty())) {
            applyCartFlags()
            return
        }
        viewState.setLoading(true)
        selectGiftsUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(response: Cart) {
                applyCartFlags()
            }

            override fun onError(e: Throwable) {
                viewState.setLoading(false)
                viewState.showError(e)
            }
        }, selections)
    }

    fun deleteCart() {
        viewState.setLoading(true)
        // Success only reports a cart view to analytics; the items on screen change only through
        // cart emissions.
        deleteCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(response: Cart) {
                viewState.setLoading(false)
                notifyCartShown()
            }

            override fun onError(e: Throwable) {
                viewState.setLoading(false)
                viewState.showError(e)
            }
        }, DeleteCartUseCase.Params(true, false))
    }

    fun showEmptyCartIfNeeded() {
        // Returns when there are no items and asks for confirmation otherwise.
        if (cartItems.isNullOrEmpty()) return
        viewState.showClearCartDialog()
    }

    fun observeCartMinimum() {
        // Entry point of checkout, with the same one-shot subscribe-and-dispose read as
        // subscribeCartChanges.
        repository.observeCart()
            .subscribe({
                checkMinimumAmount(it)
            }).dispose()
    }

    fun removeCartItem(id: Int, modifiers: List<CartModifier>) {
        // Matches the line by id and by equal modifier sets, and passes the whole amount of that
        // line.
        val updateItem = cartItems!!.firstOrNull { it.id == id && it.mods.toSet() == modifiers.toSet() }
        val quantity = updateItem!!.amount
        // Looks up the line by id alone, so with several lines for one product the first of them
        // is reported to analytics.
        val item = cartItems?.firstOrNull { it.id == id }
        viewState.setLoading(true)
        removeCartItemUseCase.execute(object : Callback<Cart>() {
            override fun onError(ex: Throwable) {
                viewState.setLoading(false)
            }

            override fun onSuccess(response: Cart) {
                trackItemRemoved(item)
                viewState.setLoading(false)
            }
        }, RemoveCartItemUseCase.Params(id, quantity, modifiers.map { it.id }))
    }

    fun deletePromoEvent(id: Int) {
        viewState.setLoading(true)

        deletePromoEventsUseCase.execute(
            object : Callback<Cart>() {
                override fun onSuccess(response: Cart) {
                    // Only the view gets the new list; the promoEvents field keeps its value until
                    // the next cart or promo answer replaces it.
                    viewState.showPromoEvents(mapper.map(response.promoEventData))
                    viewState.setLoading(false)
                }

                override fun onError(e: Throwable) {
                    viewState.setLoading(false)
                    viewState.showErrorMessage(e.message)
                }
            },
            id
        )
    }

    fun removeItem(model: CatalogItemModel) {
        val price = model.price
        // The model is reset and redrawn before the request, and only the failure handler touches
        // it again.
        model.setModifiers(emptyList())
        viewState.updateItem(model.id)

        removeCartItemUseCase.execute(
            ItemRemoveFailureHandler(model, this),
            RemoveCartItemUseCase.Params(model.id, price, emptyList())
        )
    }

    fun applyCartFlags() {
        // Without cached flags the request is skipped and the chain goes straight to obtainCart.
        val cartFlags: List<Int>? = appCache.cartFlags()
        if (cartFlags == null) {
            obtainCart()
            return
        }
        viewState.setLoading(true)

        setCartFlagsUseCase.execute(
                object : Callback<Cart>() {
                    override fun onSuccess(cart: Cart) {
                        // Clearing the cache after success means a later checkout goes straight to
                        // obtainCart instead of sending these flags again.
                        appCache.updateCartFlags(null)
                        obtainCart()
                    }

                    override fun onError(e: Throwable) {
                        viewState.setLoading(false)
                        viewState.showError(e)
                    }
                },
                SetCartFlagsUseCase.Params(
                        cartFlags.contains(Cart.Flag.WHATSAPP.code()),
                        cartFlags.contains(Cart.Flag.DISCOUNT.code()),
                        cartFlags.contains(Cart.Flag.WARM_UP.code())
                )
        )
    }

    /**
     * Holds the presenter only to reach its viewState; on error it clears the model's gifts and
     * redraws it, and success does nothing.
     */
    class ItemRemoveFailureHandler(
        private val item: CatalogItemModel,
        private val presenter: CartDeliveryPresenter,
    ) : Callback<Cart>() {
        override fun onError(ex: Throwable) {
            item.setGifts(emptyList())
            presenter.viewState.updateItem(item.id)
        }

        override fun onSuccess(cart: Cart) {}
    }

    fun resubscribeCart() {
        // Repeats the one-shot read, which also reloads the item models.
        subscribeCartChanges()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The one-shot read fills cartItems and starts loading models before continuous
        // observation begins.
        subscribeCartChanges()
        observeCartUpdates()
        updateCartCounter()
    }

    fun applyPromoEvent(promoEvent: PromoEvent) {

        viewState.setLoading(true)

        activatePromoEventsUseCase.execute(
            object : Callback<Cart>() {
                override fun onSuccess(response: Cart) {
                    promoEvents = mapper.map(response.promoEventData)
                    viewState.showPromoEvents(promoEvents)
                    viewState.setLoading(false)
                }

                override fun onError(e: Throwable) {
                    viewState.setLoading(false)
                    viewState.showErrorMessage(e.message)
                }
            },
            promoEvent.id
        )
    }

    fun addItemToCart(model: CatalogItemModel) {
        val price = model.price
        // As in removeItem, the model is redrawn first, and only ItemAddFailureHandler touches it
        // again.
        model.setModifiers(emptyList())
        viewState.updateItem(model.id)
        addCartItemUseCase.execute(
            ItemAddFailureHandler(model, this),
            AddCartItemUseCase.Params(model.id, price, null, emptyList(), null)
        )
    }

    class ItemAddFailureHandler(
        private val item: CatalogItemModel,
        private val presenter: CartDeliveryPresenter,
    ) : Callback<Cart>() {
        override fun onError(ex: Throwable) {
            item.setGifts(emptyList())
            presenter.viewState.updateItem(item.id)
        }

        override fun onSuccess(cart: Cart) {}
    }

    /**
     * Modifier ids are compared as sets. If there is no cart yet or no matching line, nothing is
     * sent. The quantity sent is newQuantity when given, else the line's current quantity.
     */
    fun addCartItem(productId: Int, modifiers: List<CartModifier>, newQuantity: Double? = null) {
        val items = cartItems ?: return
        val updateItem = items.firstOrNull {
            it.id == productId
                    && it.options.toSet() == modifiers.map { modifier -> modifier.id }.toSet()
        } ?: return

        val quantity = newQuantity ?: updateItem.amount

        viewState.setLoading(true)
        Log.d("TAGGER", "click performed presenter")
        addCartItemUseCase.execute(object : Callback<Cart>() {
            override fun onError(ex: Throwable) {
                viewState.setLoading(false)
            }

            override fun onSuccess(cart: Cart) {
                viewState.setLoading(false)
                // Shows every item of the answer, including hidden or zero-amount ones that
                // showCartItems would filter out.
                viewState.showCartItems(cart.items, null)
                // Reports the full quantity sent, not the change from the old amount.
                trackItemAdded(cart, productId, quantity)
            }
        }, AddCartItemUseCase.Params(productId, quantity, null, modifiers.map { it.id }, null))
    }

    /**
     * Called only after deleteCart succeeds.
     */
    private fun notifyCartShown() {
        analyticsUtility.trackCartView()
    }
}
