/*
 * Takes one unit off through changeCart, so the same token, failure and storing rules as adding
 * apply.
 */
package fg

import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import request.AddProductRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/** Takes one of a product, with these modifiers, out of the cart. */
class RemoveCartItemUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, RemoveCartItemUseCase.Params>() {

    data class Params(val productId: Int, val price: Double, val modifiers: List<Int>)

    override fun buildUseCase(params: Params?): Single<Cart> {
        /**
         * Without params, the Single fails before any request.
         */
        val product = params ?: return Single.error(IllegalArgumentException("no product"))
        /**
         * A quantity of -1.0 in the add request removes one unit, and no cart item id is sent.
         */
        return changeCart(api, repository, AddProductRequest(product.productId, -1.0, null, product.modifiers))
    }
}
