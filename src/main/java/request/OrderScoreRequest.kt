/*
 * Rating body for one order; items pair each product id with its score and default to none.
 */
package request

import model.Order

/**
 * The customer's rating of an order and of its dishes.
 */
data class OrderScoreRequest(
    val orderId: Int,
    val items: List<Item> = emptyList(),
    val contents: Order.OrderContents? = null
) {

    data class Item(
        val productId: Int,
        val score: Int
    )
}
