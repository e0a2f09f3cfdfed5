package payments

import java.io.Serializable

/**
 * The payment type chosen in the payment dialog, as it is handed back to the screen that opened
 * it: the option's id, its kind's code and its title.
 */
data class PaymentType(val id: String, val type: Int, val title: String) : Serializable
