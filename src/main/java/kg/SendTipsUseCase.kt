/*
 * Builds a TipsRequest from the params and sends it to the API.
 */
package kg

import io.reactivex.Single
import javax.inject.Inject
import model.PaymentType
import request.TipsRequest
import ru.obterel.android.data.net.ApiMethods
import tips.TipsResult
import usecase.UseCase

/**
 * Pays tips for an order; comment carries a Google Pay token when the tips are paid with it.
 */
class SendTipsUseCase @Inject constructor(private val api: ApiMethods) : UseCase<TipsResult, SendTipsUseCase.Params>() {

    data class Params(val orderId: Int, val amount: Int, val comment: String?, val paymentMethod: PaymentType?)

    /**
     * params must not be null. The method is "google_pay" whenever comment is non-null, otherwise
     * the payment type's id, or "card" if there is none; for example, a null comment and a null
     * paymentMethod give "card".
     */
    override fun buildUseCase(params: Params?): Single<TipsResult> = api.sendTips(
        TipsRequest(
            orderId = params!!.orderId,
            amount = params.amount,
            comment = params.comment,
            paymentMethod = if (params.comment != null) "google_pay" else params.paymentMethod?.id ?: "card"
        )
    )
}
