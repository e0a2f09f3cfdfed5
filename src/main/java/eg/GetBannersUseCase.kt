/*
 * Ignores its params and asks the backend for the banners that fit the display's width and height
 * in pixels.
 */
package eg

import android.content.Context
import io.reactivex.Single
import javax.inject.Inject
import model.Banners
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The banners of the home screen, for this screen's size. */
class GetBannersUseCase @Inject constructor(
    private val api: ApiMethods,
    private val context: Context
) : UseCase<Banners, Any>() {
    override fun buildUseCase(params: Any?): Single<Banners> {
        // The size is read on each build and sent unchanged, for example width 1080 and height
        // 2340.
        val metrics = context.resources.displayMetrics
        return api.getBanners(metrics.widthPixels, metrics.heightPixels)
    }
}
