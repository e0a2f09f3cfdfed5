package model

/**
 * The banners of the home screen or of a promo page.
 */
data class Banners(
    val banners: List<Banner>? = null
) {

    data class Banner(
        val id: Int = 0,
        val title: String? = null,
        val imageUrl: String? = null,
        val url: String? = null,
        val promoPageId: Int? = null
    )
}
