/*
 * Writes the count into AppCache when subscribed, not when built. Null becomes 0, and the result
 * is always true.
 */
package chatusecase

import io.reactivex.Single
import javax.inject.Inject
import ru.obterel.android.data.cache.AppCache
import usecase.UseCase

/** Sets how many chat messages wait unread. */
class SetUnreadMessageCountUseCase @Inject constructor(private val appCache: AppCache) : UseCase<Boolean, Int>() {
    override fun buildUseCase(params: Int?): Single<Boolean> = Single.fromCallable {
        appCache.unreadMessagesCount = params ?: 0
        true
    }
}
