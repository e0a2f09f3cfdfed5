/*
 * Moxy view contract for the cart screen. Methods marked AddToEndSingleStrategy keep only their
 * latest call and replay it when a view reattaches. OneExecutionStateStrategy methods are
 * delivered once and then dropped, which suits dialogs, navigation and one-off notices.
 */
package contract

import model.Cart
import model.CatalogItem
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The cart screen with its delivery price levels and its payment button. */
interface CartDeliveryView : MvpView {
    /** The line the screen is showing, if any. */
    val selectedItemId: Int?

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showCart(cart: Cart)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun updateItems(items: List<Any>, itemId: Int?)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showProducts(items: List<Cart.Product>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showRecommendedProducts(items: List<CatalogItem>)

    /**
     * One-off, so reattaching the screen does not repeat the reaction to an added product.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onProductAdded(productId: Int)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(value: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setSubmitLoading(value: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showDeliveryTerms(cart: Cart)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showClearCartDialog()

    /**
     * Not replayed after recreation, so the dialog is not shown twice.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showAdditionalDialogForced()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openHome()
}
