/*
 * Payment data sent with an order; each secondary constructor fills one of token or card data and
 * leaves the other null.
 */
package paymentdomain

import model.CardData
import model.PaymentOption.PaymentType

/** Payment data sent with the order: a Google Pay token or a saved card. */
data class NativePayment(val type: PaymentType, val token: String?, val cardData: CardData?) {
    constructor(type: PaymentType, token: String) : this(type, token, null)
    constructor(type: PaymentType, cardData: CardData?) : this(type, null, cardData)
}
