package request

/**
 * Names a saved card, to delete it or make it the default.
 */
data class CardRequest(
    val cardId: Int
)
