/*
 * Queues CartItemView calls as named commands with the interface's strategies, so a product card
 * view attaching later gets its product, modifiers, cart and comments back.
 */
package kh

import base.BaseViewState
import catalog.ComboModifier
import catalog.Comment
import model.Cart
import model.CatalogItem
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * Each line passes command the method's own name as tag, the strategy, and a lambda that repeats
 * the call with its arguments on a view.
 */
class CartItemViewState : BaseViewState<CartItemView>(), CartItemView {
    /**
     * The nine calls from here to showModifierError use AddToEndSingleStrategy, as the interface
     * default does.
     */
    override fun showProduct(catalogItemModel: CatalogItem) = command("showProduct", AddToEndSingleStrategy::class) { it.showProduct(catalogItemModel) }
    override fun showModifier(modifier: CatalogItem.Modifier) = command("showModifier", AddToEndSingleStrategy::class) { it.showModifier(modifier) }
    override fun setLoading(value: Boolean) = command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(value) }
    override fun setCartVisible(value: Boolean) = command("setCartVisible", AddToEndSingleStrategy::class) { it.setCartVisible(value) }
    override fun showCart(cart: Cart) = command("showCart", AddToEndSingleStrategy::class) { it.showCart(cart) }
    override fun showCartButton(model: CatalogItem) = command("showCartButton", AddToEndSingleStrategy::class) { it.showCartButton(model) }
    override fun showItemDetails(itemModel: CatalogItem) = command("showItemDetails", AddToEndSingleStrategy::class) { it.showItemDetails(itemModel) }
    override fun showComments(comments: List<Comment>) = command("showComments", AddToEndSingleStrategy::class) { it.showComments(comments) }
    override fun showModifierError(id: Int, isError: Boolean) = command("showModifierError", AddToEndSingleStrategy::class) { it.showModifierError(id, isError) }
    /**
     * From here on all calls run once: the combo list, set product dialog, scroll, group error,
     * minimum selection and error are not replayed to a later view.
     */
    override fun showComboModifiers(models: List<ComboModifier>, groupTitle: String) = command("showComboModifiers", OneExecutionStateStrategy::class) { it.showComboModifiers(models, groupTitle) }
    override fun showSetProductDialog(model: CatalogItem.Product) = command("showSetProductDialog", OneExecutionStateStrategy::class) { it.showSetProductDialog(model) }
    override fun scrollToReplacementModifier() = command("scrollToReplacementModifier", OneExecutionStateStrategy::class) { it.scrollToReplacementModifier() }
    override fun showModifierGroupError(message: Int, title: String) = command("showModifierGroupError", OneExecutionStateStrategy::class) { it.showModifierGroupError(message, title) }
    override fun showMinSelection(groupId: Int, missing: Int) = command("showMinSelection", OneExecutionStateStrategy::class) { it.showMinSelection(groupId, missing) }
    /**
     * showError passes the Throwable itself, not a message.
     */
    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
