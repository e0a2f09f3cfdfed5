package modifiers

/** A modifier of a cart line: its id, name, price and the label the line shows. */
data class CartModifier(
    val id: Int = 0,
    val name: String? = null,
    val price: Double = 0.0,
    val label: String? = null
)
