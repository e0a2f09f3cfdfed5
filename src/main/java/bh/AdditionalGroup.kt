package bh

/** A group of the cart's additional products (cutlery, sauces) as the dialog lists them. */
data class AdditionalGroup(
    val groupId: Int,
    val title: String?,
    val items: List<AdditionalItem>?
)

/** An additional product and how many of it the cart is to hold. */
data class AdditionalItem(
    val id: Int,
    val title: String?,
    var count: Int
)
