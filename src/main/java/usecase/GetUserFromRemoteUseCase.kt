/*
 * Always goes to the backend. A successful result overwrites the cached user, while a failure
 * leaves the cache unchanged.
 */
package usecase

import io.reactivex.Single
import javax.inject.Inject
import model.User
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.net.ApiMethods

/** Loads the signed-in user from the backend and keeps it in the cache. */
class GetUserFromRemoteUseCase @Inject constructor(
    private val api: ApiMethods,
    private val appCache: AppCache
) : UseCase<User, Any>() {
    override fun buildUseCase(params: Any?): Single<User> = api.getProfile().doOnSuccess { appCache.user = it }
}
