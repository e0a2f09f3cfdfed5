/*
 * Fetches one order by id from the API, passing the pin flag through.
 */
package kg

import io.reactivex.Single
import javax.inject.Inject
import model.Order
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** An order of the customer by its id; pin asks for its components too. */
class GetOrderByIdUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Order, GetOrderByIdUseCase.Params>() {

    data class Params(val orderId: Int, val pin: Boolean = false)

    /**
     * Null params sends id -1 and a null pin; otherwise orderId and pin pass through unchanged.
     */
    override fun buildUseCase(params: Params?): Single<Order> =
        api.getOrderById(params?.orderId ?: -1, params?.pin)
}
