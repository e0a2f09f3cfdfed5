/*
 * Adds one unit of a product through changeCart, which RemoveCartItemUseCase shares. changeCart
 * posts under the repository's cart token. When no cart comes back, it fails with
 * IllegalStateException and the backend's message; otherwise it stores the cart before the
 * subscriber gets it.
 */
package fg

import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import request.AddProductRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/** Puts one more of a product, with its modifiers, into the cart. */
class AddCartItemUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, AddCartItemUseCase.Params>() {

    /** price: what the customer saw, for analytics; scanned: the product came from a scan or is free. */
    data class Params(
        val productId: Int,
        val price: Double,
        val cartItemId: Int?,
        val modifiers: List<Int>,
        val scanned: Boolean? = null,
        val comments: List<Int> = emptyList()
    )

    override fun buildUseCase(params: Params?): Single<Cart> {
        /**
         * Without params, the Single fails before any request is made.
         */
        val product = params ?: return Single.error(IllegalArgumentException("no product"))
        /**
         * The quantity is always 1.0 here. The cart item id, modifiers and comments go as given.
         */
        return changeCart(api, repository, AddProductRequest(product.productId, 1.0, product.cartItemId, product.modifiers, product.comments))
    }
}

/** Sends a change of the cart and keeps the cart the backend answers with. */
internal fun changeCart(api: ApiMethods, repository: CartRepository, request: AddProductRequest): Single<Cart> =
    api.addItemToCart(repository.cartToken(), request).map { response ->
        response.cart ?: throw IllegalStateException(response.message ?: "cart not changed")
    }.doOnSuccess(repository::update)
