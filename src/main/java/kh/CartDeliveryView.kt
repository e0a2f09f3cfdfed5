/*
 * Declares everything the cart screen's presenter can ask of its view, from cart lines, totals and
 * promo state to the dialogs and navigation that start checkout.
 */
package kh

import model.Cart
import model.PromoEvent
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.obterel.android.model.CatalogItemModel

/**
 * The cart screen: its lines, totals, promo events, recommended products and the dialogs of the
 * checkout start.
 */
interface CartDeliveryView : MvpView {
    /**
     * Each method names its own strategy: screen state such as lines, totals, promos and loading
     * is kept for replay, while updates, dialogs, navigation and errors run once.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showCartItems(items: List<Any>, currentSum: Int?)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setEmpty(show: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showCartSummary(cart: Cart)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showTotalPrice(price: Float)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showItemModels(items: List<CatalogItemModel>)

    /**
     * updateItem runs once and is not replayed, so a view attaching later shows items only through
     * the kept showCartItems and showItemModels.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun updateItem(id: Int)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showPromoEvents(promoEvents: List<PromoEvent>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showAdditionalItems(items: List<Cart.Product>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(show: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setPromoInputLoading(loading: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setPromoApplied(applied: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showPromoCodeSuccess()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showGiftPromo(promoEvent: PromoEvent)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showDialogPromoEvent(promoEvent: PromoEvent)

    /**
     * Dialogs run once, so a reattached view does not reopen them.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showClearCartDialog()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showConfirmation(items: List<Cart.Product>)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMinimumAmount(message: Int, amount: String)

    /** The checkout start went through: the checkout screen opens. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showCart()

    /**
     * Navigation runs once, because replaying it would move the user again on reattach.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun navigateToCatalog()

    /**
     * Errors come as an Int message, a nullable text or a Throwable, and each runs once.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showErrorRes(message: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showErrorMessage(message: String?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
