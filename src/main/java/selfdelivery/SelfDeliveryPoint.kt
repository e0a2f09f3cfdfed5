package selfdelivery

import java.util.Date

/** The closest restaurant to take the order at, and when it would be ready there. */
data class SelfDeliveryPoint(val departmentId: Int, val address: String?, val time: Date)
