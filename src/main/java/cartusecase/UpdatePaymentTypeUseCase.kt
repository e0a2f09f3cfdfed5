/*
 * Sets the payment for the current cart, refreshes the stored cart from the reply and saves the
 * choice in AppCache. It emits true only when the reply carries a cart.
 */
package cartusecase

import io.reactivex.Single
import javax.inject.Inject
import model.DeliveryType
import model.PaymentOption.PaymentType
import paymentdomain.PaymentSelection
import request.PaymentRequest
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/**
 * Sets the cart's payment (cart/payment), with the change chosen for cash on delivery, and keeps it
 * as the payment chosen last time.
 */
class UpdatePaymentTypeUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository,
    private val appCache: AppCache
) : UseCase<Boolean, UpdatePaymentTypeUseCase.Params>() {

    data class Params(val selection: PaymentSelection)

    override fun buildUseCase(params: Params?): Single<Boolean> {
        /**
         * Params are required: null throws NullPointerException when the use case is built.
         */
        val selection = params!!.selection
        /**
         * The saved change is sent only for cash on a cart set to delivery. Cash for pickup, or
         * any card payment, sends null change.
         */
        val change = appCache.paymentChange.takeIf {
            selection.type == PaymentType.CASH && repository.lastCart?.deliveryType == DeliveryType.DELIVERY
        }
        return api.setPaymentType(repository.cartToken(), PaymentRequest(cardId = selection.cardData?.cardId, paymentType = selection.type.code, change = change))
            .map { response ->
                response.cart?.let(repository::update)
                appCache.setPaymentCache(selection.type.code, selection.optionId, selection.cardData?.cardId)
                response.cart != null
            }
    }
}
