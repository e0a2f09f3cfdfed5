package zg

import ve.PaymentSource

/**
 * The payment last chosen, as the payment list marks it selected.
 */
data class SelectedPayment(
    val type: Int,
    val text: String,
    val icon: String?,
    val description: String,
    val available: Boolean,
    val hasButton: Boolean,
    val paymentCard: PaymentCard?,
    val paymentSource: PaymentSource?
)
