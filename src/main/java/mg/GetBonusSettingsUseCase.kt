package mg

import io.reactivex.Single
import javax.inject.Inject
import model.Settings.BonusSettings
import ru.obterel.android.data.net.ApiMethods
import ua.Pair2
import usecase.UseCase

/**
 * The bonus settings (null when the backend has none) with the user's whole bonus balance.
 */
class GetBonusSettingsUseCase @Inject constructor(
    private val api: ApiMethods
) : UseCase<Pair2<BonusSettings?, Int>, Any>() {
    override fun buildUseCase(params: Any?): Single<Pair2<BonusSettings?, Int>> =
        Single.zip(api.getSettings(), api.getProfile()) { settings, user ->
            Pair2(settings.bonusSettings, user.bonusProgram?.points?.toInt() ?: 0)
        }
}
