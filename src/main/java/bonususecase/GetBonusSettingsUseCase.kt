/*
 * Fetches the bonus program and the profile together and combines them into settings plus the
 * user's bonus balance. If either request fails, the whole Single fails.
 */
package bonususecase

import bonus.BonusSettings
import io.reactivex.Single
import javax.inject.Inject
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * The bonus program's settings (null when it has no levels) with the bonuses the customer holds.
 */
class GetBonusSettingsUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Pair<BonusSettings?, Int>, Any>() {
    override fun buildUseCase(params: Any?): Single<Pair<BonusSettings?, Int>> =
        Single.zip(api.bonusProgram(), api.getProfile()) { program, user ->
            val settings = program.levels.firstOrNull()?.let { BonusSettings(true, it.percent) }
            settings to user.bonuses
        }
}
