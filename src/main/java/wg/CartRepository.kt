package wg

import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton
import model.Cart
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.net.ApiMethods

/**
 * The user's cart: the last one the backend returned, and its fetching. The backend gives a new
 * user a cart whose id is then kept in AppCache.
 */
@Singleton
class CartRepository @Inject constructor(
    private val api: ApiMethods,
    private val appCache: AppCache
) {
    @Volatile
    var lastCart: Cart? = null
        private set

    /** The Shared-Cart header value: the kept cart id. */
    fun cartToken(): String = appCache.cartId.toString()

    fun getCart(needUpdate: Boolean? = null): Single<Cart> =
        api.getCartEntity(cartToken(), needUpdate).doOnSuccess(::update)

    fun update(cart: Cart) {
        lastCart = cart
        if (appCache.cartId == -1) cart.id?.let { appCache.cartId = it }
    }
}
