/*
 * Loads one page of orders from the API by offset, with a fixed page size.
 */
package kg

import io.reactivex.Single
import javax.inject.Inject
import response.OrdersResponse
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** A page of the user's orders from the offset given, cancelled ones left out. */
class GetOrdersPageUseCase @Inject constructor(private val api: ApiMethods) : UseCase<OrdersResponse, Int>() {
    /**
     * params is the offset, and null means 0; for example 40 passes PAGE_SIZE 20, offset 40 and
     * false.
     */
    override fun buildUseCase(params: Int?): Single<OrdersResponse> = api.getOrders(PAGE_SIZE, params ?: 0, false)

    private companion object {
        const val PAGE_SIZE = 20
    }
}
