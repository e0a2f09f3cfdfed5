/*
 * Switches bonus payment on or off for the current cart in one request.
 */
package cartusecase

import fg.toCart
import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import request.PayByBonusRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/** Pays part of the cart with the customer's bonuses (apply), or stops doing so. */
class PayByBonusesUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, PayByBonusesUseCase.Params>() {

    data class Params(val apply: Boolean)

    /**
     * Null params send false, so the bonuses stop being applied.
     */
    override fun buildUseCase(params: Params?): Single<Cart> =
        api.payByBonuses(repository.cartToken(), PayByBonusRequest(params?.apply == true)).toCart(repository)
}
