package ah

/** A story of a promo page, as the stories screen shows it. */
data class BannerModel(
    val id: Int,
    val type: Type,
    val title: String?,
    val imageUrl: String?,
    val url: String?,
    val targetId: Int?,
    val secondaryId: Int?,
    val backgroundColor: String?,
    val scaleType: String?
) {
    /** What the story's button opens. */
    enum class Type { CATEGORY, PRODUCT, PAGE, UNDEFINED }
}
