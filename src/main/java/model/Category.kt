package model

/**
 * A menu category.
 */
data class Category(
    val id: Int = 0,
    val name: String = "",
    val url: String? = null,
    val imageUrl: String? = null,
    val position: Int = 0,
    val parentId: Int? = null
)
