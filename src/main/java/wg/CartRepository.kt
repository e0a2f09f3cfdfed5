/*
 * Fetches the cart and shares the result. Every success of getCart goes through update, which
 * stores lastCart, emits the cart through one BehaviorSubject on the ui scheduler and records the
 * cart's id when none is kept. observeCart, cart() and observeCarts all expose that subject, while
 * the cart property gives a one-value snapshot.
 */
package wg

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton
import model.Cart
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.net.ApiMethods
import rx.SchedulersProvider

/**
 * The user's cart: the last one the backend returned, and its fetching. The backend gives a new
 * user a cart whose id is then kept in AppCache (and learned again once an order reset it to 0).
 * Every cart kept here also goes, on the main thread, to the screens that observe the cart.
 */
@Singleton
class CartRepository @Inject constructor(
    private val api: ApiMethods,
    private val appCache: AppCache
) {
    @Volatile
    var lastCart: Cart? = null
        private set

    /**
     * A BehaviorSubject hands its latest cart to each new subscriber; before the first update it
     * emits nothing.
     */
    private val carts = BehaviorSubject.create<Cart>()

    /** The Shared-Cart header value: the kept cart id. */
    fun cartToken(): String = appCache.cartId.toString()

    fun getCart(needUpdate: Boolean? = null): Single<Cart> =
        api.getCartEntity(cartToken(), needUpdate).doOnSuccess(::update)

    /** The cart now and after each change, on the main thread. */
    fun observeCart(): Observable<Cart> = carts

    fun update(cart: Cart) {
        lastCart = cart
        SchedulersProvider.ui().scheduleDirect { carts.onNext(cart) }
        // Example: with a kept id of 0 and a cart id of 42, 42 is kept; a later cart with id 43
        // leaves 42 in place.
        if (appCache.cartId <= 0) cart.id?.let { appCache.cartId = it }
    }

    fun cart(): Observable<Cart> = carts

    /** The last cart at once (an empty one before any came), for a screen that reads it once. */
    val cart: Observable<Cart> get() = Observable.just(lastCart ?: Cart())

    fun observeCarts(observer: Observer<Cart>) = carts.subscribe(observer)
}
