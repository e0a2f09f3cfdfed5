/*
 * Use case that answers true when the cached unread count is above zero.
 */
package mg

import io.reactivex.Single
import javax.inject.Inject
import ru.obterel.android.data.cache.AppCache
import usecase.UseCase

/** Whether support chat messages wait unread. */
class ExistUnreadMessagesUseCase @Inject constructor(private val appCache: AppCache) : UseCase<Boolean, Any>() {
    /**
     * fromCallable reads the cache when the Single is subscribed, not when it is built.
     */
    override fun buildUseCase(params: Any?): Single<Boolean> = Single.fromCallable { appCache.unreadMessagesCount > 0 }
}
