/*
 * Moxy view state for CartDeliveryView. Every call is passed to command with the method's name,
 * the strategy from its interface annotation and a lambda that applies it to a view. When a method
 * is added to CartDeliveryView, its override here must use the same strategy, or the two disagree
 * about replay.
 */
package contract

import base.BaseViewState
import model.Cart
import model.CatalogItem
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class CartDeliveryViewState : BaseViewState<CartDeliveryView>(), CartDeliveryView {
    /**
     * Asked of the first attached view and not stored; null while no view is attached.
     */
    override val selectedItemId: Int?
        get() = views.firstOrNull()?.selectedItemId

    override fun showCart(cart: Cart) =
        command("showCart", AddToEndSingleStrategy::class) { it.showCart(cart) }

    override fun updateItems(items: List<Any>, itemId: Int?) =
        command("updateItems", AddToEndSingleStrategy::class) { it.updateItems(items, itemId) }

    override fun showProducts(items: List<Cart.Product>) =
        command("showProducts", AddToEndSingleStrategy::class) { it.showProducts(items) }

    override fun showRecommendedProducts(items: List<CatalogItem>) =
        command("showRecommendedProducts", AddToEndSingleStrategy::class) { it.showRecommendedProducts(items) }

    override fun onProductAdded(productId: Int) =
        command("onProductAdded", OneExecutionStateStrategy::class) { it.onProductAdded(productId) }

    override fun setLoading(value: Boolean) =
        command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(value) }

    override fun setSubmitLoading(value: Boolean) =
        command("setSubmitLoading", AddToEndSingleStrategy::class) { it.setSubmitLoading(value) }

    /**
     * The lambda captures the cart reference itself, not a copy, and the view reads it when the
     * command runs.
     */
    override fun showDeliveryTerms(cart: Cart) =
        command("showDeliveryTerms", OneExecutionStateStrategy::class) { it.showDeliveryTerms(cart) }

    override fun showClearCartDialog() =
        command("showClearCartDialog", OneExecutionStateStrategy::class) { it.showClearCartDialog() }

    override fun showAdditionalDialogForced() =
        command("showAdditionalDialogForced", OneExecutionStateStrategy::class) { it.showAdditionalDialogForced() }

    override fun openHome() =
        command("openHome", OneExecutionStateStrategy::class) { it.openHome() }
}
