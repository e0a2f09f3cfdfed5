/*
 * Loads one page of the order history.
 */
package orderusecase

import io.reactivex.Single
import javax.inject.Inject
import model.OrdersPage
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** A page of the customer's orders, cancelled ones included (params: the page, from 0). */
class GetOrdersPageUseCase @Inject constructor(private val api: ApiMethods) : UseCase<OrdersPage, Int>() {

    /**
     * The offset is page × PAGE_SIZE. For example, page 2 asks for 10 orders from offset 20. A
     * null page counts as page 0.
     */
    override fun buildUseCase(params: Int?): Single<OrdersPage> =
        api.getOrders(PAGE_SIZE, (params ?: 0) * PAGE_SIZE, true).map { OrdersPage(it.orders, it.total) }

    companion object {
        /**
         * This is the page size and also the offset step.
         */
        const val PAGE_SIZE = 10
    }
}
