/*
 * Sends an order cancellation to the backend.
 */
package orders

import io.reactivex.Single
import javax.inject.Inject
import request.CancelOrderRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** Cancels an order; gives whether the shop cancelled it. */
class CancelOrderUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Boolean, CancelOrderUseCase.CancelOrderParams>() {

    /** withReason: whether the reason goes to the shop with the request. */
    data class CancelOrderParams(val orderId: Int, val reason: String, val withReason: Boolean)

    /**
     * Null params throw when the use case is built. When withReason is false, takeIf turns the
     * reason into null. So ("late", false) sends the order id with a null reason.
     */
    override fun buildUseCase(params: CancelOrderParams?): Single<Boolean> =
        api.cancelOrder(CancelOrderRequest(params!!.orderId, params.reason.takeIf { params.withReason }))
            .map { it.success }
}
