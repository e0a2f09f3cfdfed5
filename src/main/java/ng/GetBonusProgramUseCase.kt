/*
 * Loads the bonus program from the backend.
 */
package ng

import io.reactivex.Single
import javax.inject.Inject
import model.BonusProgram
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The bonus program: its rules, items and levels. */
class GetBonusProgramUseCase @Inject constructor(private val api: ApiMethods) : UseCase<BonusProgram, Any>() {
    /**
     * Any params are ignored, and the call goes out each time.
     */
    override fun buildUseCase(params: Any?): Single<BonusProgram> = api.bonusProgram()
}
