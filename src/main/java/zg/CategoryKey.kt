package zg

/** A category of the catalog as the screen groups products under it. */
data class CategoryKey(
    val id: Int,
    val title: String,
    val url: String?,
    val imageUrl: String?,
    val position: Int
)
