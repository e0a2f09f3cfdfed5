/*
 * A list of banners; banners is null when absent.
 */
package model

/**
 * The banners of the home screen or of a promo page.
 */
data class Banners(
    val banners: List<Banner>? = null
) {

    /**
     * One banner, with every field defaulted, so a banner with only an id is still valid. Page is
     * another name for this type.
     */
    data class Banner(
        val id: Int = 0,
        val title: String? = null,
        val imageUrl: String? = null,
        val url: String? = null,
        val promoPageId: Int? = null,
        /** What the banner's button opens: "category", "product", "page"; anything else nothing. */
        val type: String? = null,
        val targetId: Int? = null,
        val secondaryId: Int? = null,
        val backgroundColor: String? = null,
        val scaleType: String? = null
    )
}

/** A banner of the home screen: the entry to its promo page. */
typealias Page = Banners.Banner
