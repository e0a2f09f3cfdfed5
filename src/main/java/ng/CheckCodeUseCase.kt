/*
 * Signs the user in by checking a code and stores the resulting session token and profile.
 */
package ng

import credentials.CredentialStore
import io.reactivex.Single
import javax.inject.Inject
import model.UserInfo
import request.RegisterCheckRequest
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * Checks a sign-in code (user/registerCheck): the code typed in, or the one a messenger sent back.
 * A right one signs the user in: the session token is stored, and the user is kept for the profile.
 */
class CheckCodeUseCase @Inject constructor(
    private val api: ApiMethods,
    private val credentialStore: CredentialStore,
    private val appCache: AppCache
) : UseCase<UserInfo, CheckCodeUseCase.Params>() {

    /**
     * Either smsCode or socketCode carries the code. A null smsCode goes out as an empty string.
     */
    data class Params(val phone: String, val smsCode: String?, val socketCode: String?)

    /**
     * Null params throw when the use case is built. On success the token is stored first, then the
     * user. If there is no profile, a UserInfo holding only the phone stands in.
     */
    override fun buildUseCase(params: Params?): Single<UserInfo> =
        api.checkSmsCode(RegisterCheckRequest(params!!.phone, params.smsCode.orEmpty(), params.socketCode)).map { response ->
            credentialStore.token = response.token
            (response.profile ?: UserInfo(phone = params.phone)).also { appCache.user = it }
        }
}
