/*
 * Every field is optional, so one body serves saved-card, new-card and cash payments.
 */
package request

/**
 * The payment of the cart: a saved card, or a new card as a cryptogram; for cash, the banknote to
 * give change from (0: no change needed).
 */
data class PaymentRequest(
    val cardId: Int? = null,
    val holderName: String? = null,
    val cryptogram: String? = null,
    val saveCard: Boolean = false,
    val paymentType: Int? = null,
    val change: Int? = null
) {

    /**
     * For a new card, cardId and paymentType are passed as null and change keeps its null default.
     */
    constructor(holderName: String, cryptogram: String, saveCard: Boolean) :
        this(null, holderName, cryptogram, saveCard, null)
}
