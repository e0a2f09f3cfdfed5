/*
 * Puts a past order into the cart and stores the answered cart. It then succeeds or fails
 * according to repeatAll and the excluded items.
 */
package fg

import exceptions.ExcludedItemsException
import io.reactivex.Single
import javax.inject.Inject
import cart.RepeatOrderRequest
import model.Cart
import ru.obterel.android.data.net.ApiMethods
import wg.CartRepository
import usecase.UseCase

/**
 * Puts the products of a past order into the cart. With repeatAll the whole order goes in, or
 * nothing and ExcludedItemsException names the products out of stock; without it only what is in
 * stock goes in.
 */
class RepeatUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, RepeatUseCase.RepeatParams>() {

    data class RepeatParams(val repeatAll: Boolean, val orderId: String)

    /**
     * An answer without a cart fails with IllegalStateException and the backend's message.
     */
    override fun buildUseCase(params: RepeatParams?): Single<Cart> =
        api.repeatLastOrder(repository.cartToken(), RepeatOrderRequest(params!!.orderId, params.repeatAll)).flatMap { response ->
            val cart = response.cart ?: return@flatMap Single.error<Cart>(IllegalStateException(response.message))
            /**
             * The cart is stored before the check, so observers see the new cart even when
             * ExcludedItemsException follows.
             */
            repository.update(cart)
            /**
             * For example, repeatAll with two excluded items fails and names both. Without
             * repeatAll, the same cart succeeds.
             */
            if (params.repeatAll && cart.excludedItems.isNotEmpty()) {
                Single.error(ExcludedItemsException(cart.excludedItems))
            } else {
                Single.just(cart)
            }
        }
}
