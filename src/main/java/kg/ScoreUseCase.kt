/*
 * Sends an order rating, then fetches the order again and publishes it so that other screens see
 * the rated state.
 */
package kg

import io.reactivex.Single
import javax.inject.Inject
import model.Order
import orderusecase.OrderSubject
import request.OrderScoreRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** Sends the customer's rating of an order and its dishes; gives the order as rated. */
class ScoreUseCase @Inject constructor(
    private val api: ApiMethods,
    private val orderSubject: OrderSubject
) : UseCase<Order, ScoreUseCase.Params>() {

    data class Params(val orderId: Int, val items: List<OrderScoreRequest.Item>, val contents: Order.OrderContents)

    /**
     * params must not be null. A reply with success false fails the Single with an
     * IllegalStateException holding the server message, and only a successful refetch reaches
     * orderSubject.publish.
     */
    override fun buildUseCase(params: Params?): Single<Order> =
        api.sendOrdersScore(OrderScoreRequest(params!!.orderId, params.items, params.contents)).flatMap { result ->
            if (!result.success) Single.error(IllegalStateException(result.message))
            else api.getOrderById(params.orderId, false)
        }.doOnSuccess(orderSubject::publish)
}
