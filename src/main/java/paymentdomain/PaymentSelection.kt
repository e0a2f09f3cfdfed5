package paymentdomain

import model.CardData
import model.PaymentOption.PaymentType

/** The payment the cart is to be paid with, as cart/payment takes it. */
data class PaymentSelection(
    val type: PaymentType,
    val optionId: String?,
    val cardData: CardData?,
    val sbpBankId: String?
)
