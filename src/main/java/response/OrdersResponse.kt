package response

import model.Order

/**
 * A page of the customer's orders; total counts all of them.
 */
data class OrdersResponse(
    val orders: List<Order> = emptyList(),
    val total: Int = 0
)
