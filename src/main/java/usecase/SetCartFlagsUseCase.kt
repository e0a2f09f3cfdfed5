/*
 * Sends the three flags to the backend and runs the reply through keepCart with the repository. If
 * params is missing, all three flags are sent as off.
 */
package usecase

import fg.keepCart
import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import ru.obterel.android.data.net.ApiMethods
import wg.CartRepository

/** Sets the order flags the customer switched on. */
class SetCartFlagsUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, SetCartFlagsUseCase.Params>() {

    data class Params(val whatsapp: Boolean, val discount: Boolean, val warmUp: Boolean)

    override fun buildUseCase(params: Params?): Single<Cart> {
        val flags = params ?: Params(false, false, false)
        return api.setCartFlags(Cart.Flags(flags.whatsapp, flags.discount, flags.warmUp)).keepCart(repository)
    }
}
