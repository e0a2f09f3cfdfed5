/*
 * Use case that answers true while the cart's delivery type is UNDEFINED.
 */
package mg

import io.reactivex.Single
import javax.inject.Inject
import model.DeliveryType
import usecase.UseCase
import wg.CartRepository

/** Whether to point the customer at the address line: the cart has no way of delivery yet. */
class GetVisibilityLocationBubble @Inject constructor(private val cartRepository: CartRepository) : UseCase<Boolean, Any>() {
    /**
     * The repository's last cart is used when it has one; the cart is fetched only when it does
     * not.
     */
    override fun buildUseCase(params: Any?): Single<Boolean> =
        (cartRepository.lastCart?.let { Single.just(it) } ?: cartRepository.getCart())
            .map { it.deliveryType == DeliveryType.UNDEFINED }
}
