package zg

/** The saved card of a chosen payment. */
data class PaymentCard(val id: Int, val name: String, val type: String, val cryptogram: String? = null) : java.io.Serializable
