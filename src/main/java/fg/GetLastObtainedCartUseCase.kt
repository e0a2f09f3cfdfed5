/*
 * Returns the repository's last cart without a request, or fetches one when it has none.
 */
package fg

import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import usecase.UseCase
import wg.CartRepository

/**
 * The cart as last obtained from the backend, fetched when none was yet.
 */
class GetLastObtainedCartUseCase @Inject constructor(
    private val repository: CartRepository
) : UseCase<Cart, Any>() {
    /**
     * lastCart is read when the Single is built, not at subscription.
     */
    override fun buildUseCase(params: Any?): Single<Cart> =
        repository.lastCart?.let { Single.just(it) } ?: repository.getCart()
}
