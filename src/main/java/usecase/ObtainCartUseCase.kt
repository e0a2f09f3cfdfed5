/*
 * Wraps CartRepository.getCart for UseCase's scheduling; without params it passes null as
 * needUpdate rather than false.
 */
package usecase

import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import wg.CartRepository

/** The cart from the backend; needUpdate asks it to bring prices and stock up to date first. */
class ObtainCartUseCase @Inject constructor(
    private val repository: CartRepository
) : UseCase<Cart, ObtainCartUseCase.Params>() {

    data class Params(val needUpdate: Boolean)

    override fun buildUseCase(params: Params?): Single<Cart> = repository.getCart(params?.needUpdate)
}
