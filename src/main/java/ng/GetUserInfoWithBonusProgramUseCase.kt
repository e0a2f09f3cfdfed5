/*
 * Loads the profile and the bonus program together.
 */
package ng

import io.reactivex.Single
import javax.inject.Inject
import model.BonusProgram
import model.UserInfo
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The signed-in user together with the bonus program, loaded side by side. */
class GetUserInfoWithBonusProgramUseCase @Inject constructor(
    private val api: ApiMethods
) : UseCase<Pair<UserInfo, BonusProgram>, Any>() {
    /**
     * zip subscribes to both requests and waits for both. If either fails, the whole Single fails.
     * Unlike GetLocalUserUseCase, there is no token check first.
     */
    override fun buildUseCase(params: Any?): Single<Pair<UserInfo, BonusProgram>> =
        Single.zip(api.getProfile(), api.bonusProgram()) { user, program -> Pair(user, program) }
}
