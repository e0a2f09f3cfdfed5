/*
 * Loads the profile only when a session token exists.
 */
package ng

import credentials.CredentialStore
import io.reactivex.Single
import javax.inject.Inject
import model.UserInfo
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The signed-in user; a guest has none, and no request is made for one. */
class GetLocalUserUseCase @Inject constructor(
    private val api: ApiMethods,
    private val credentialStore: CredentialStore
) : UseCase<UserInfo, Any>() {
    /**
     * A null or empty token ends in an error straight away, so a guest never hits the profile
     * endpoint.
     */
    override fun buildUseCase(params: Any?): Single<UserInfo> =
        if (credentialStore.token.isNullOrEmpty()) Single.error(IllegalStateException("not signed in")) else api.getProfile()
}
