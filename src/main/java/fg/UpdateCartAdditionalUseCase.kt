/*
 * Fetches the cart anew through the repository and ignores params.
 */
package fg

import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import usecase.UseCase
import wg.CartRepository

/** The cart fetched anew, its additional products brought up to date by the backend. */
class UpdateCartAdditionalUseCase @Inject constructor(
    private val repository: CartRepository
) : UseCase<Cart, Any>() {
    /**
     * Passes true to getCart, unlike the plain getCart() calls elsewhere.
     */
    override fun buildUseCase(params: Any?): Single<Cart> = repository.getCart(true)
}
