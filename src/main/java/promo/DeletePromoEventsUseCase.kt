/*
 * Finds the event in the last loaded cart, then sends its code with the new enabled state and maps
 * the answer to the updated cart.
 */
package promo

import fg.toCart
import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import model.PromoEventStatus
import request.TogglePromoEventRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/** Toggles the cart's promo event with this id: an active one goes off, another one on. */
class DeletePromoEventsUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, Int>() {
    override fun buildUseCase(params: Int?): Single<Cart> {
        val event = repository.lastCart?.promoEventData?.firstOrNull { it.id == params }
            ?: return Single.error(IllegalArgumentException("no promo event $params"))
        // enabled is true unless the event is Active now, so an active event is switched off and
        // an event with any other status is switched on.
        return api.deletePromoEvents(TogglePromoEventRequest(event.code, event.status != PromoEventStatus.Active)).toCart(repository)
    }
}
