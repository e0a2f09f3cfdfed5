/*
 * Posts the chosen gifts under the cart token and keeps the answered cart through toCart.
 */
package fg

import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import model.Gift
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/** Sends the gifts chosen for the cart's promo events. */
class SelectGiftsUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, List<Gift>>() {
    /**
     * A null list is sent as empty, so the request is always made.
     */
    override fun buildUseCase(params: List<Gift>?): Single<Cart> =
        api.selectGifts(repository.cartToken(), params.orEmpty()).toCart(repository)
}
