/*
 * Fetches the current order from the API as a Single.
 */
package kg

import io.reactivex.Single
import javax.inject.Inject
import model.Order
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The customer's order in progress. */
class GetCurrentOrderUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Order, Unit>() {
    /**
     * params is ignored, and the Single is api.getCurrentOrder() unchanged.
     */
    override fun buildUseCase(params: Unit?): Single<Order> = api.getCurrentOrder()
}
