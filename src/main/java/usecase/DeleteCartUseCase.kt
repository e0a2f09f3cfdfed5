/*
 * Calls deleteCart with the cart token and maps the reply through toCart. Without params, the
 * delivery settings are kept and the promo code is dropped.
 */
package usecase

import fg.toCart
import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import ru.obterel.android.data.net.ApiMethods
import wg.CartRepository

/** Empties the cart, keeping its delivery settings and promo code as asked. */
class DeleteCartUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, DeleteCartUseCase.Params>() {

    data class Params(val saveDelivery: Boolean, val savePromo: Boolean)

    /**
     * Each flag falls back to its own default.
     */
    override fun buildUseCase(params: Params?): Single<Cart> =
        api.deleteCart(repository.cartToken(), params?.saveDelivery ?: true, params?.savePromo ?: false).toCart(repository)
}
