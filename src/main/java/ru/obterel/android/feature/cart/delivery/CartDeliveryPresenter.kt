/*
 * Drives the cart delivery screen through Moxy's viewState. Every cart change goes through
 * cartCallback, which stops the spinner and passes the returned Cart to show: loading, adding and
 * removing a product or a line all work this way. show caches the Cart and pushes it to the view.
 * Recommended products are loaded once, on first attach, and flattened from their groups. The
 * cached cart feeds the delivery terms and the payment check. additionalSeen decides whether the
 * payment button first forces the additional products dialog.
 */
package ru.obterel.android.feature.cart.delivery

import callback.Callback
import contract.CartDeliveryView
import fg.AddCartItemUseCase
import fg.RemoveCartItemUseCase
import model.Cart
import model.CatalogItem
import modifiers.CartModifier
import moxy.InjectViewState
import ru.obterel.android.presenter.BasePresenter
import sales.AdditionalSalesUseCase
import response.RecommendedProductsResponse
import usecase.DeleteCartUseCase
import usecase.ObtainCartUseCase

/**
 * The cart screen with its delivery price levels: the lines with +/-, the recommended products,
 * the additional products (highlighted while none is chosen and they were not looked at), clearing,
 * and the payment button, which first asks for the additional products when none is chosen.
 */
@InjectViewState
class CartDeliveryPresenter(
    private val obtainCartUseCase: ObtainCartUseCase,
    private val additionalSalesUseCase: AdditionalSalesUseCase,
    private val addCartItemUseCase: AddCartItemUseCase,
    private val removeCartItemUseCase: RemoveCartItemUseCase,
    private val deleteCartUseCase: DeleteCartUseCase
) : BasePresenter<CartDeliveryView>() {

    /**
     * This is the last cart shown, and it is null until the first successful response. While it is
     * null, the delivery terms do nothing and the payment check sees an empty list.
     */
    private var cart: Cart? = null
    /**
     * Set when the user opens the additional products or when payment forces them open. Nothing
     * here resets it, so the forced dialog appears at most once per presenter.
     */
    private var additionalSeen = false

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Null keeps the line the view already has selected (see show).
        loadCart(null)
        additionalSalesUseCase.execute(object : Callback<List<RecommendedProductsResponse.Group>>() {
            override fun onSuccess(groups: List<RecommendedProductsResponse.Group>) =
                viewState.showRecommendedProducts(groups.flatMap { it.products })

            // A failed recommendation load leaves that section as it was and shows no error.
            override fun onError(e: Throwable) = Unit
        })
    }

    /** Loads the cart and shows it, keeping the line of itemId in view. */
    fun loadCart(itemId: Int?) {
        viewState.setLoading(true)
        obtainCartUseCase.execute(cartCallback(itemId), ObtainCartUseCase.Params(false))
    }

    /**
     * Catalog products are sent with their own price and no modifiers. The result keeps product.id
     * in view.
     */
    fun addProduct(product: CatalogItem) =
        addCartItemUseCase.execute(cartCallback(product.id), AddCartItemUseCase.Params(product.id, product.price, null, emptyList()))

    fun removeProduct(product: CatalogItem) =
        removeCartItemUseCase.execute(cartCallback(product.id), RemoveCartItemUseCase.Params(product.id, product.price, emptyList()))

    /**
     * Cart lines are sent by id with price 0.0 and their modifier ids. For example, modifiers with
     * ids 3 and 7 become listOf(3, 7).
     */
    fun addCartItem(itemId: Int, modifiers: List<CartModifier>) =
        addCartItemUseCase.execute(cartCallback(itemId), AddCartItemUseCase.Params(itemId, 0.0, null, modifiers.map { it.id }))

    fun removeCartItem(itemId: Int, modifiers: List<CartModifier>) =
        removeCartItemUseCase.execute(cartCallback(itemId), RemoveCartItemUseCase.Params(itemId, 0.0, modifiers.map { it.id }))

    fun onDeliveryTermsClick() {
        // Ignored until a cart has been loaded.
        cart?.let { viewState.showDeliveryTerms(it) }
    }

    fun onClearCartClick() = viewState.showClearCartDialog()

    fun clearCart() {
        viewState.setLoading(true)
        deleteCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                viewState.setLoading(false)
                // The app goes home only after the request succeeds. On error the user stays on
                // the cart.
                viewState.openHome()
            }

            override fun onError(e: Throwable) = viewState.setLoading(false)
        }, DeleteCartUseCase.Params(true, false))
    }

    fun onAdditionalProductsClick() {
        additionalSeen = true
    }

    /**
     * True only when the additional products were not opened yet, the list is not empty, and every
     * option of every product has count 0. Two products with option counts [0, 0] and [0] give
     * true. One option with count 1 gives false. An empty list gives false.
     */
    fun shouldHighlightAdditional(items: List<Cart.Product>): Boolean =
        !additionalSeen && items.isNotEmpty() && items.all { product -> product.options.all { it.count == 0 } }

    fun onPaymentClick() {
        val products = cart?.products.orEmpty()
        if (shouldHighlightAdditional(products)) {
            // Marked seen before the dialog shows, so the next payment click goes straight on to
            // the submit request.
            additionalSeen = true
            viewState.showAdditionalDialogForced()
            return
        }
        viewState.setSubmitLoading(true)
        // Reloads the cart with Params(true), while loadCart uses false. It uses the submit
        // spinner, not the list spinner, and keeps no line in view.
        obtainCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                viewState.setSubmitLoading(false)
                show(cart, null)
            }

            override fun onError(e: Throwable) = viewState.setSubmitLoading(false)
        }, ObtainCartUseCase.Params(true))
    }

    /**
     * Shared by loading, adding and removing. On success it clears the spinner, shows the cart and
     * then reports itemId to the view. On error it only clears the spinner.
     */
    private fun cartCallback(itemId: Int?) = object : Callback<Cart>() {
        override fun onSuccess(cart: Cart) {
            viewState.setLoading(false)
            show(cart, itemId)
            itemId?.let { viewState.onProductAdded(it) }
        }

        override fun onError(e: Throwable) = viewState.setLoading(false)
    }

    private fun show(cart: Cart, itemId: Int?) {
        this.cart = cart
        viewState.showCart(cart)
        // With no itemId, falls back to the line the view already has selected.
        viewState.updateItems(cart.items, itemId ?: viewState.selectedItemId)
        viewState.showProducts(cart.products.orEmpty())
    }
}
