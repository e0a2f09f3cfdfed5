/*
 * Plain data for one line of an order. id identifies the line and dishId the catalog dish.
 * modifiers, additionals and categories default to empty lists.
 */
package uimodel

/**
 * A product of an order as the order screens list it: the line's id, the catalog dish, its
 * modifiers, additional products and categories.
 */
data class OrderProduct(
    val id: Int,
    val dishId: Int,
    val name: String,
    val count: Int,
    val price: Float,
    val modifiers: List<Modifier> = emptyList(),
    val additionals: List<AdditionalProduct> = emptyList(),
    val categories: List<Category> = emptyList()
) {
    data class Modifier(val id: Int, val groupId: Int, val amount: Int, val price: Float)

    data class Category(val id: Int, val name: String)
}
