/*
 * Fetches the page by its id and keeps only its banners. A page with none gives an empty list.
 */
package eg

import io.reactivex.Single
import javax.inject.Inject
import model.Banners
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The stories of a promo page. */
class GetBannersByPromoPageIdUseCase @Inject constructor(private val api: ApiMethods) : UseCase<List<Banners.Banner>, Int>() {
    /**
     * A null id is sent as -1.
     */
    override fun buildUseCase(params: Int?): Single<List<Banners.Banner>> =
        api.getPromoPage(params ?: -1).map { it.banners.orEmpty() }
}
