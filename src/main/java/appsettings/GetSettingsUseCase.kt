/*
 * Fetches the shop's settings as a single API request. The use case takes no parameters, so params
 * is ignored.
 */
package appsettings

import io.reactivex.Single
import javax.inject.Inject
import model.Settings
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The shop's settings (info/settings). */
class GetSettingsUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Settings, Unit>() {
    override fun buildUseCase(params: Unit?): Single<Settings> = api.getSettings()
}
