/*
 * Removes cart lines one request at a time, starting from the stored cart, and returns the cart as
 * it stands after the last removal.
 */
package cartusecase

import fg.toCart
import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import model.CartItem
import request.AddProductRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/**
 * Takes the items that can't be had out of the cart (remove), or leaves the cart as it is; either
 * way the cart is fetched again.
 */
class RemoveStopListItemsUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, RemoveStopListItemsUseCase.Params>() {

    data class Params(val items: List<CartItem>, val remove: Boolean)

    override fun buildUseCase(params: Params?): Single<Cart> {
        /**
         * Empty unless remove is true, so a keep answer (or null params) reduces the fold to
         * repository.getCart() alone.
         */
        val items = params?.items.orEmpty().takeIf { params?.remove == true }.orEmpty()
        return items.fold(repository.getCart()) { previous, item ->
            previous.flatMap {
                // Removal adds the line's count negated with the same options, e.g. count 2 →
                // -2.0. The flatMap chain sends the requests in list order, each after the one
                // before succeeds. A reply without a cart fails with its message and stops the
                // rest.
                api.addItemToCart(repository.cartToken(), AddProductRequest(item.productId, -item.count.toDouble(), modifiers = item.options))
                    .map { it.cart ?: throw IllegalStateException(it.message) }
                    .doOnSuccess(repository::update)
            }
        }
    }
}
