/*
 * Pairs the cached payment choice with a cart: the last one the repository obtained, or else one
 * fetched.
 */
package fg

import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import pg.PaymentCache
import ru.obterel.android.data.cache.AppCache
import usecase.UseCase
import wg.CartRepository

/**
 * The payment chosen last time with the cart it applies to; fails when none was chosen.
 */
class GetCachePaymentTypeUseCase @Inject constructor(
    private val appCache: AppCache,
    private val repository: CartRepository
) : UseCase<Pair<PaymentCache, Cart>, Unit>() {
    override fun buildUseCase(params: Unit?): Single<Pair<PaymentCache, Cart>> =
        Single.defer {
            val cache = appCache.getPaymentCache()
                ?: return@defer Single.error(NoSuchElementException("No payment chosen"))
            (repository.lastCart?.let { Single.just(it) } ?: repository.getCart()).map { cache to it }
        }
}
