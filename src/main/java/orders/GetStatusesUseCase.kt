/*
 * Loads an order's statuses by its id.
 */
package orders

import io.reactivex.Single
import javax.inject.Inject
import model.Order
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The steps of an order (params: its id), each marked passed or not. */
class GetStatusesUseCase @Inject constructor(private val api: ApiMethods) : UseCase<List<Order.Status>, Int>() {
    /**
     * Null params throw when the use case is built. The id goes out as a string, and the response
     * is copied into a List.
     */
    override fun buildUseCase(params: Int?): Single<List<Order.Status>> =
        api.getStatuses(params!!.toString()).map { it.toList() }
}
