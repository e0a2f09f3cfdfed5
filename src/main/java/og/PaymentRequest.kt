/*
 * Holds a card payment made from the card screen.
 */
package og

/** A card payment as the card screen makes it: a new card's cryptogram, or a saved card's id. */
data class PaymentRequest(val holderName: String?, val cryptogram: String?, val saveCard: Boolean, val cardId: Int? = null) {
    /**
     * A saved card pays by its id alone, with no holder, no cryptogram, and saveCard false.
     */
    constructor(cardId: Int) : this(null, null, false, cardId)
}
