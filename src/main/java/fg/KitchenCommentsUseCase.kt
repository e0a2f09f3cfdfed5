/*
 * Posts the comments under the repository's cart token. An answer without a cart fails with
 * IllegalStateException and the backend's message; otherwise the cart is stored before the
 * subscriber gets it.
 */
package fg

import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import request.KitchenCommentsRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/** Tells the kitchen which ingredients to leave out of a product in the cart (cart/sendKitchenComments). */
class KitchenCommentsUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, KitchenCommentsUseCase.Params>() {

    /**
     * comments holds ingredient ids. An empty list is sent as it is.
     */
    data class Params(val productId: Int, val comments: List<Int>)

    override fun buildUseCase(params: Params?): Single<Cart> {
        /**
         * Without params, the Single fails before any request.
         */
        val product = params ?: return Single.error(IllegalArgumentException("no product"))
        return api.sendKitchenComments(repository.cartToken(), KitchenCommentsRequest(product.productId, product.comments.toList()))
            .map { it.cart ?: throw IllegalStateException(it.message ?: "cart not changed") }
            .doOnSuccess(repository::update)
    }
}
