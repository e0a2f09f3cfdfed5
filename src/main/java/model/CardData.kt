package model

/** A saved card as the order names it; a new one carries its cryptogram and whether to keep it. */
data class CardData(val cardId: Int, val cryptogram: String? = null, val saveCard: Boolean = false)
