/*
 * Posts the code with the cart token from CartRepository and turns the response into a Cart
 * through toCart. A null code is sent as an empty string.
 */
package usecase

import fg.toCart
import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import request.PromocodeRequest
import ru.obterel.android.data.net.ApiMethods
import wg.CartRepository

/** Applies a promo code to the cart; an unknown code fails with the backend's message. */
class AddPromoCodeUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, String>() {
    override fun buildUseCase(params: String?): Single<Cart> =
        api.addPromocode(repository.cartToken(), PromocodeRequest(params.orEmpty())).toCart(repository)
}
