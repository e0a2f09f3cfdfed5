/*
 * Turns the cached payment choice into a PaymentType, copying its id and type.
 */
package fg

import io.reactivex.Single
import javax.inject.Inject
import model.PaymentType
import ru.obterel.android.data.cache.AppCache
import usecase.UseCase

/** The way of paying chosen last time; fails when none was chosen. */
class GetPaymentTypeUseCase @Inject constructor(private val appCache: AppCache) : UseCase<PaymentType, Unit>() {
    /**
     * fromCallable reads the cache at subscription, and the thrown NoSuchElementException reaches
     * onError.
     */
    override fun buildUseCase(params: Unit?): Single<PaymentType> = Single.fromCallable {
        val cache = appCache.getPaymentCache() ?: throw NoSuchElementException("No payment chosen")
        PaymentType(id = cache.id, kind = cache.type)
    }
}
