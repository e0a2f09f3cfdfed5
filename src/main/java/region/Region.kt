package region

/**
 * A group of cities that the shop delivers to as one region.
 */
data class Region(
    val id: Int = 0,
    val name: String = "",
    val cityIds: List<Int> = emptyList()
)
