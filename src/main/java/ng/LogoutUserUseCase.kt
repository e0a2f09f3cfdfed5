/*
 * Signs the user out on this device only, with no backend call.
 */
package ng

import credentials.CredentialStore
import io.reactivex.Single
import javax.inject.Inject
import ru.obterel.android.data.cache.AppCache
import usecase.UseCase

/** Signs the user out on this device: the session token and the kept user are dropped. */
class LogoutUserUseCase @Inject constructor(
    private val credentialStore: CredentialStore,
    private val appCache: AppCache
) : UseCase<Boolean, Any>() {
    /**
     * fromCallable clears the session only when subscribed to, not when the use case is built.
     */
    override fun buildUseCase(params: Any?): Single<Boolean> = Single.fromCallable {
        credentialStore.token = null
        appCache.user = null
        // The unread chat count goes back to zero along with the user.
        appCache.unreadMessagesCount = 0
        true
    }
}
