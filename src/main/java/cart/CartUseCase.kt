/*
 * Loads the cart for the cart id cached on the device, optionally asking for a recount.
 */
package cart

import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The user's cart (GET cart), by the cart id cached on this device when there is one. */
class CartUseCase @Inject constructor(
    private val api: ApiMethods,
    private val cache: AppCache
) : UseCase<Cart, CartUseCase.Params>() {

    /** needUpdate: whether the backend should recount the cart first. */
    data class Params(val needUpdate: Boolean)

    override fun buildUseCase(params: Params?): Single<Cart> =
        api.getCartEntity(cache.cartId.takeIf { it != -1 }?.toString().orEmpty(), params?.needUpdate)
}
