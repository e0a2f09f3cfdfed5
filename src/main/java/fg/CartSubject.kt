/*
 * Hands the repository's cart stream to an observer, which gets its Disposable through
 * onSubscribe.
 */
package fg

import io.reactivex.Observer
import javax.inject.Inject
import model.Cart
import wg.CartRepository

/** The cart's changes, for the screens that show it. */
class CartSubject @Inject constructor(private val repository: CartRepository) {
    fun subscribe(observer: Observer<Cart>) = repository.observeCart().subscribe(observer)
}
