package catalog

/** A modifier of a cart line as the product card takes it back for editing. */
data class CartModItem(
    val id: Int,
    val label: String?,
    val price: Double
)
