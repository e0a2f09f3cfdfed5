/*
 * Saved cards list; each card has an id, masked number, type and default flag.
 */
package response

/**
 * The customer's saved cards.
 */
data class CardsResponse(
    val cards: List<Card> = emptyList()
) {

    data class Card(
        val id: Int = 0,
        val maskedNumber: String? = null,
        val cardType: String? = null,
        val isDefault: Boolean = false
    )
}
