/*
 * Returns the cached user if there is one; otherwise it fetches the profile and caches it. defer
 * checks the cache when the Single is subscribed, not when it is built.
 */
package usecase

import io.reactivex.Single
import javax.inject.Inject
import model.User
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.net.ApiMethods

/** The signed-in user as cached; loaded from the backend (and cached) when there is none yet. */
class GetUserFromLocalUseCase @Inject constructor(
    private val api: ApiMethods,
    private val appCache: AppCache
) : UseCase<User, Any>() {
    override fun buildUseCase(params: Any?): Single<User> = Single.defer {
        appCache.user?.let { Single.just(it) } ?: api.getProfile().doOnSuccess { appCache.user = it }
    }
}
