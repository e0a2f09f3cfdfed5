/*
 * Tells the backend the car has arrived for the current order.
 */
package orders

import io.reactivex.Single
import javax.inject.Inject
import request.CurrentOrderMessageRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** Tells the restaurant that the customer's car has come for the order in progress. */
class SendSelfCarArrivedUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Boolean, Unit>() {
    /**
     * Two calls run in sequence: the current order is fetched first for its id. An error from that
     * call ends the chain and no message is sent.
     */
    override fun buildUseCase(params: Unit?): Single<Boolean> =
        api.getCurrentOrder().flatMap { api.sendSelfCarArrived(CurrentOrderMessageRequest(it.id)) }.map { it.success }
}
