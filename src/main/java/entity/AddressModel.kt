package entity

import java.io.Serializable

/** A delivery address as its details form shows it: its name, a line under it and its details. */
data class AddressModel(
    val displayName: String? = null,
    val description: String? = null,
    val flat: String? = null,
    val entrance: String? = null,
    val floor: String? = null,
    val intercom: String? = null,
    val comment: String? = null,
    val isPrivateHouse: Boolean = false
) : Serializable
