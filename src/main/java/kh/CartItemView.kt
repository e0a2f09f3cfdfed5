/*
 * Declares the product card's view: product, modifiers, cart state, details and comments, plus the
 * one-off dialogs, scrolling and errors the presenter triggers.
 */
package kh

import catalog.ComboModifier
import catalog.Comment
import model.Cart
import model.CatalogItem
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The product card. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface CartItemView : MvpView {
    /**
     * Methods without their own annotation use the interface's AddToEndSingleStrategy and are kept
     * for replay.
     */
    fun showProduct(catalogItemModel: CatalogItem)

    fun showModifier(modifier: CatalogItem.Modifier)

    fun setLoading(value: Boolean)

    fun setCartVisible(value: Boolean)

    fun showCart(cart: Cart)

    fun showCartButton(model: CatalogItem)

    fun showItemDetails(itemModel: CatalogItem)

    fun showComments(comments: List<Comment>)

    /**
     * Flags one modifier, by id, as in error or not, and is kept like the other state calls.
     */
    fun showModifierError(id: Int, isError: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showComboModifiers(models: List<ComboModifier>, groupTitle: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showSetProductDialog(model: CatalogItem.Product)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun scrollToReplacementModifier()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showModifierGroupError(message: Int, title: String)

    /**
     * Reports a group by id and how many more picks it needs, once.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMinSelection(groupId: Int, missing: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
