package kg

import io.reactivex.Single
import javax.inject.Inject
import model.Order
import request.OrderScoreRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** Sends the customer's rating of an order and its dishes; gives the order as rated. */
class ScoreUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Order, ScoreUseCase.Params>() {

    data class Params(val orderId: Int, val items: List<OrderScoreRequest.Item>, val contents: Order.OrderContents)

    override fun buildUseCase(params: Params?): Single<Order> {
        val p = params ?: return Single.error(IllegalArgumentException("no order"))
        return api.sendOrdersScore(OrderScoreRequest(p.orderId, p.items, p.contents))
            .flatMap { response ->
                if (response.success) api.getOrderById(p.orderId, null) else Single.error(IllegalStateException(response.message))
            }
    }
}
