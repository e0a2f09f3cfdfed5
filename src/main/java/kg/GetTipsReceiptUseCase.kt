/*
 * Fetches the tips receipt of one order from the API.
 */
package kg

import io.reactivex.Single
import javax.inject.Inject
import ru.obterel.android.data.net.ApiMethods
import tips.TipsReceipt
import usecase.UseCase

/** The receipt of the tips paid for an order (params: the order id). */
class GetTipsReceiptUseCase @Inject constructor(private val api: ApiMethods) : UseCase<TipsReceipt, Int>() {
    /**
     * params must not be null, because the order id is unwrapped with !!, which throws on null.
     */
    override fun buildUseCase(params: Int?): Single<TipsReceipt> = api.getTipsReceipt(params!!)
}
