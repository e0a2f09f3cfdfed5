/*
 * Finds the event in the last loaded cart to get its code, sends that code to the server and maps
 * the answer to the updated cart.
 */
package promo

import fg.toCart
import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import request.PromoEventsRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/** Switches on the cart's promo event with this id. */
class ActivatePromoEventsUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, Int>() {
    override fun buildUseCase(params: Int?): Single<Cart> {
        // With no cart loaded, a null id or an unknown id, the Single fails with
        // IllegalArgumentException and the server is not called.
        val code = repository.lastCart?.promoEventData?.firstOrNull { it.id == params }?.code
            ?: return Single.error(IllegalArgumentException("no promo event $params"))
        return api.addPromoEvents(repository.cartToken(), PromoEventsRequest(listOf(code))).toCart(repository)
    }
}
