/*
 * Sends the compensation ids under the cart token and keeps the answered cart through toCart.
 */
package fg

import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import request.CompensationsRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/** Applies these compensations to the cart; an empty list removes them all. */
class ApplyCompensationUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, List<Int>>() {
    /**
     * A null list is sent as empty, which also removes every compensation.
     */
    override fun buildUseCase(params: List<Int>?): Single<Cart> =
        api.applyCompensations(repository.cartToken(), CompensationsRequest(params.orEmpty())).toCart(repository)
}
