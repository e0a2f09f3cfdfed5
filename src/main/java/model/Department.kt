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
    val isActive: Boolean = true,
    val isDeliveryAvailable: Boolean = true,
    val sortOrder: Int = 0,
    val workingHours: List<WorkingHours> = emptyList()
) {

    /** Opening hours of one day of the week (1 = Monday ... 7 = Sunday), "HH:mm". */
    data class WorkingHours(
        val dayOfWeek: Int = 0,
        val opensAt: String? = null,
        val closesAt: String? = null
    ) : java.io.Serializable
}
