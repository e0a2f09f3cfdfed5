/*
 * Loads the profile from the backend.
 */
package ng

import io.reactivex.Single
import javax.inject.Inject
import model.UserInfo
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The signed-in user from the backend. */
class GetUserUseCase @Inject constructor(private val api: ApiMethods) : UseCase<UserInfo, Any>() {
    /**
     * No token check is made, so a guest's call goes to the backend.
     */
    override fun buildUseCase(params: Any?): Single<UserInfo> = api.getProfile()
}
