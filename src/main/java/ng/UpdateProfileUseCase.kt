/*
 * Saves profile edits and keeps the saved result as the cached user.
 */
package ng

import io.reactivex.Single
import javax.inject.Inject
import model.UserInfo
import request.ProfileRequest
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** Stores the user's edited profile on the backend; the stored profile is kept as the user. */
class UpdateProfileUseCase @Inject constructor(
    private val api: ApiMethods,
    private val appCache: AppCache
) : UseCase<UserInfo, ProfileRequest>() {
    /**
     * Null params throw when the use case is built. If the response has no profile, an empty
     * UserInfo is cached and returned. The cache is written only on success.
     */
    override fun buildUseCase(params: ProfileRequest?): Single<UserInfo> =
        api.updateProfile(params!!).map { it.profile ?: UserInfo() }.doOnSuccess { appCache.user = it }
}
