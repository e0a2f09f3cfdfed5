/*
 * Sends the changed address details in one request, then hands the reply to keepCart with the
 * repository. No cart token goes with the request.
 */
package cartusecase

import fg.keepCart
import io.reactivex.Single
import javax.inject.Inject
import model.Address
import model.Cart
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/** Saves the changed details of the cart's address (flat, entrance, floor, intercom, car number). */
class UpdateDeliveryInfoUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, Address.Update>() {
    override fun buildUseCase(params: Address.Update?): Single<Cart> {
        // Null params send an Address.Update with its default values.
        val update = params ?: Address.Update()
        return api.updateDeliveryInfo(
            Address.DeliveryInfo(
                update.street, update.house, update.flat, update.entrance, update.floor, update.intercom,
                update.comment, update.carNumber
            )
        ).keepCart(repository)
    }
}
