package model

/**
 * A restaurant of the shop, where orders can be picked up.
 */
data class Department(
    val id: Int = 0,
    val name: String? = null,
    val address: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val workTime: String? = null,
    val phone: String? = null,
    val isActive: Boolean = true
)
