package request

import java.util.Date

/**
 * The delivery time; a null date means as soon as possible.
 */
data class DeliveryTimeRequest(
    val date: Date? = null,
    val scheduledNow: Boolean? = null
)
