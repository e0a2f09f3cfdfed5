/*
 * Use case that fetches the backend settings and keeps only the currency symbol and banknotes, as
 * LocalizationSettings. Each subscription makes a new settings request.
 */
package mg

import io.reactivex.Single
import javax.inject.Inject
import ru.obterel.android.data.net.ApiMethods
import ug.LocalizationSettings
import usecase.UseCase

/** The region's currency and banknotes, from the backend's settings. */
class GetLocalizationSettingsUseCase @Inject constructor(
    private val api: ApiMethods
) : UseCase<LocalizationSettings, Any>() {
    override fun buildUseCase(params: Any?): Single<LocalizationSettings> =
        api.getSettings().map { LocalizationSettings(it.currencySymbol, it.banknotes) }
}
