/*
 * Sends the cart as an order in one request and maps the reply to OrderCreationResult. A positive
 * cartId is used as the cart key; otherwise the repository's cart token is. HTTP failures are
 * rewritten so that the screen gets the backend's own message.
 */
package cartusecase

import io.reactivex.Single
import javax.inject.Inject
import model.OrderCreationResult
import model.PaymentOption.PaymentType
import ordererrors.OrderException
import paymentdomain.NativePayment
import request.SendCartRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/** Turns the cart into an order (cart/send). */
class CreateOrderUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<OrderCreationResult, CreateOrderUseCase.Params>() {

    data class Params(
        val comment: String?,
        val paymentType: PaymentType,
        val cartId: Int,
        val nativePayment: NativePayment?,
        val email: String?
    )

    override fun buildUseCase(params: Params?): Single<OrderCreationResult> {
        /**
         * A native payment's token wins over the card cryptogram. The card id goes only when
         * positive, so 0 or a negative id is sent as null.
         */
        val request = SendCartRequest(
            params?.paymentType?.code, params?.email, params?.nativePayment?.token ?: params?.nativePayment?.cardData?.cryptogram,
            params?.nativePayment?.cardData?.cardId?.takeIf { it > 0 },
            params?.nativePayment?.cardData?.saveCard
        )
        // The cart the checkout took its id from (the id kept in AppCache is learned again after).
        return api.createOrder(params?.cartId?.takeIf { it > 0 }?.toString() ?: repository.cartToken(), request)
            .onErrorResumeNext { e: Throwable ->
                val body = (e as? retrofit2.HttpException)?.response()?.errorBody()?.string()
                // Only an HttpException with an error body becomes an OrderException; any other
                // error passes through unchanged. The body can be read once only. When it isn't
                // JSON or has no "message" string, runCatching yields a null message.
                Single.error(if (body != null) OrderException(runCatching {
                    com.google.gson.JsonParser.parseString(body).asJsonObject.get("message").asString
                }.getOrNull()) else e)
            }
            .map { OrderCreationResult.from(it) }
    }
}
