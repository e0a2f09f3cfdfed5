package model

/**
 * A city the shop works in, with its restaurants.
 */
data class City(
    val id: Int = 0,
    val name: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val workTime: String? = null,
    val timeZone: String? = null,
    val canDeliver: Boolean = true,
    val departments: List<Department> = emptyList()
)
