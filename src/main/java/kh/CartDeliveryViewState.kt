/*
 * Queues CartDeliveryView calls as named commands, each using the strategy its interface method
 * declares, so the cart screen's state reaches a view that attaches later while its one-off events
 * run once.
 */
package kh

import base.BaseViewState
import model.Cart
import model.PromoEvent
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import ru.obterel.android.model.CatalogItemModel

/**
 * Every method passes command its own name as tag, the strategy, and a lambda that repeats the
 * call with the same arguments on a view; tag and strategy stay in step with CartDeliveryView.
 */
class CartDeliveryViewState : BaseViewState<CartDeliveryView>(), CartDeliveryView {
    /**
     * Cart lines and the current sum travel in one command, so they replay as a pair.
     */
    override fun showCartItems(items: List<Any>, currentSum: Int?) =
        command("showCartItems", AddToEndSingleStrategy::class) { it.showCartItems(items, currentSum) }

    override fun setEmpty(show: Boolean) =
        command("setEmpty", AddToEndSingleStrategy::class) { it.setEmpty(show) }

    override fun showCartSummary(cart: Cart) =
        command("showCartSummary", AddToEndSingleStrategy::class) { it.showCartSummary(cart) }

    override fun showTotalPrice(price: Float) =
        command("showTotalPrice", AddToEndSingleStrategy::class) { it.showTotalPrice(price) }

    override fun showItemModels(items: List<CatalogItemModel>) =
        command("showItemModels", AddToEndSingleStrategy::class) { it.showItemModels(items) }

    /**
     * Item redraws by id run once and are dropped after running.
     */
    override fun updateItem(id: Int) =
        command("updateItem", OneExecutionStateStrategy::class) { it.updateItem(id) }

    override fun showPromoEvents(promoEvents: List<PromoEvent>) =
        command("showPromoEvents", AddToEndSingleStrategy::class) { it.showPromoEvents(promoEvents) }

    override fun showAdditionalItems(items: List<Cart.Product>) =
        command("showAdditionalItems", AddToEndSingleStrategy::class) { it.showAdditionalItems(items) }

    override fun setLoading(show: Boolean) =
        command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(show) }

    /**
     * The promo input's loading and applied flags are separate commands from the screen's
     * setLoading.
     */
    override fun setPromoInputLoading(loading: Boolean) =
        command("setPromoInputLoading", AddToEndSingleStrategy::class) { it.setPromoInputLoading(loading) }

    override fun setPromoApplied(applied: Boolean) =
        command("setPromoApplied", AddToEndSingleStrategy::class) { it.setPromoApplied(applied) }

    override fun showPromoCodeSuccess() =
        command("showPromoCodeSuccess", OneExecutionStateStrategy::class) { it.showPromoCodeSuccess() }

    /**
     * Gift and dialog promo events run once, each carrying the PromoEvent it was given.
     */
    override fun showGiftPromo(promoEvent: PromoEvent) =
        command("showGiftPromo", OneExecutionStateStrategy::class) { it.showGiftPromo(promoEvent) }

    override fun showDialogPromoEvent(promoEvent: PromoEvent) =
        command("showDialogPromoEvent", OneExecutionStateStrategy::class) { it.showDialogPromoEvent(promoEvent) }

    override fun showClearCartDialog() =
        command("showClearCartDialog", OneExecutionStateStrategy::class) { it.showClearCartDialog() }

    /**
     * The confirmation and the minimum amount message run once, and the amount arrives as a
     * String.
     */
    override fun showConfirmation(items: List<Cart.Product>) =
        command("showConfirmation", OneExecutionStateStrategy::class) { it.showConfirmation(items) }

    override fun showMinimumAmount(message: Int, amount: String) =
        command("showMinimumAmount", OneExecutionStateStrategy::class) { it.showMinimumAmount(message, amount) }

    /**
     * showCart and navigateToCatalog run once, so a later view does not navigate again.
     */
    override fun showCart() =
        command("showCart", OneExecutionStateStrategy::class) { it.showCart() }

    override fun navigateToCatalog() =
        command("navigateToCatalog", OneExecutionStateStrategy::class) { it.navigateToCatalog() }

    override fun showErrorRes(message: Int) =
        command("showErrorRes", OneExecutionStateStrategy::class) { it.showErrorRes(message) }

    override fun showErrorMessage(message: String?) =
        command("showErrorMessage", OneExecutionStateStrategy::class) { it.showErrorMessage(message) }

    /**
     * All three error calls run once.
     */
    override fun showError(e: Throwable) =
        command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
