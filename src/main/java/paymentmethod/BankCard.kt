package paymentmethod

/** A saved card to pay the order with. */
data class BankCard(val id: Int, val maskedNumber: String, val type: String, val cryptogram: String? = null)
