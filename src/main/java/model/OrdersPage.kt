package model

/** A page of the customer's orders; total counts all of them. */
data class OrdersPage(
    val orders: List<Order>,
    val total: Int
)
