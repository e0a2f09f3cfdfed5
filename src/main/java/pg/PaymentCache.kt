/*
 * Remembers the last payment choice; the card keeps only a saved card's id.
 */
package pg

import model.PaymentType

/** The payment chosen last time: its kind, the option's id, and its saved card. */
data class PaymentCache(val type: PaymentType.Kind, val id: String, val card: Card?) {
    data class Card(val id: Int)
}
