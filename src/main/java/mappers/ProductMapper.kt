/*
 * Maps order lines one for one to OrderProducts, in order; a null name becomes empty, and the
 * price becomes price times count.
 */
package mappers

import javax.inject.Inject
import model.Order
import uimodel.OrderProduct

/** Turns an order's lines into the products the order screens list. */
class ProductMapper @Inject constructor() {
    fun map(items: List<Order.OrderItem>): List<OrderProduct> = items.map {
        OrderProduct(it.id, it.productId, it.name.orEmpty(), it.count, it.price * it.count)
    }
}
