package zg

/** The saved card of a chosen payment. */
data class PaymentCard(val id: Int, val name: String, val type: String) : java.io.Serializable
