/*
 * Fetches the recommended add-on products from the backend and passes on only their groups. params
 * is ignored, and UseCase runs the request off the main thread.
 */
package sales

import io.reactivex.Single
import javax.inject.Inject
import response.RecommendedProductsResponse
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The products the shop recommends adding to the cart, by group. */
class AdditionalSalesUseCase @Inject constructor(
    private val api: ApiMethods
) : UseCase<List<RecommendedProductsResponse.Group>, Any>() {
    override fun buildUseCase(params: Any?): Single<List<RecommendedProductsResponse.Group>> =
        api.additionalSales().map { it.groups }
}
