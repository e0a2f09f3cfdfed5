/*
 * Posts the product counts under the cart token and keeps the answered cart through keepCart. It
 * fails with CartChangeException when no cart comes back.
 */
package fg

import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import request.AdditionalProductsRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/** Sets the additional products of the cart: product id to count. */
class SetAdditionalItemsUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, Map<Int, Int>>() {
    /**
     * A null map is sent as empty.
     */
    override fun buildUseCase(params: Map<Int, Int>?): Single<Cart> =
        api.addAdditionalItemsMultiple(repository.cartToken(), AdditionalProductsRequest(params.orEmpty())).keepCart(repository)
}
