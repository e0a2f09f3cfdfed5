/*
 * Loads the shop's settings from the backend in a single call; params is ignored.
 */
package settings

import io.reactivex.Single
import javax.inject.Inject
import model.Settings
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The shop's settings (info/settings). */
class SettingsUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Settings, Any>() {
    override fun buildUseCase(params: Any?): Single<Settings> = api.getSettings()
}
