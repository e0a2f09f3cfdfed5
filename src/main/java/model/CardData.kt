package model

/** A saved card as the order names it. */
data class CardData(val cardId: Int, val cryptogram: String? = null)
