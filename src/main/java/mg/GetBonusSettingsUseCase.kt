/*
 * Use case that requests settings and profile together and pairs the bonus settings with the
 * points balance.
 */
package mg

import io.reactivex.Single
import javax.inject.Inject
import model.Settings.BonusSettings
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * The bonus settings (null when the backend has none) with the user's whole bonus balance.
 */
class GetBonusSettingsUseCase @Inject constructor(
    private val api: ApiMethods
) : UseCase<Pair<BonusSettings?, Int>, Any>() {
    /**
     * zip emits only when both calls succeed. A profile without a bonus program or points counts
     * as 0, and the points are cut to an Int.
     */
    override fun buildUseCase(params: Any?): Single<Pair<BonusSettings?, Int>> =
        Single.zip(api.getSettings(), api.getProfile()) { settings, user ->
            Pair(settings.bonusSettings, user.bonusProgram?.points?.toInt() ?: 0)
        }
}
