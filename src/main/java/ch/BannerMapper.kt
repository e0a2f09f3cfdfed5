/*
 * Maps each banner field by field in list order; only the type string is converted.
 */
package ch

import ah.BannerModel
import javax.inject.Inject
import model.Banners

/** Turns a promo page's banners into its stories. */
class BannerMapper @Inject constructor() {
    fun map(banners: List<Banners.Banner>): List<BannerModel> = banners.map {
        BannerModel(
            it.id, type(it.type), it.title, it.imageUrl, it.url, it.targetId, it.secondaryId, it.backgroundColor, it.scaleType
        )
    }

    /**
     * Matches enum names ignoring case, so a value that differs only in case still matches. Null
     * or unknown values become UNDEFINED.
     */
    private fun type(value: String?): BannerModel.Type =
        BannerModel.Type.values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: BannerModel.Type.UNDEFINED
}
