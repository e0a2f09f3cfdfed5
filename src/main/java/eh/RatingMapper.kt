/*
 * Converts between order lines, rated dishes and score request items.
 */
package eh

import mh.RatingItem
import mh.RatingState
import model.Order
import request.OrderScoreRequest

/** Between an order's lines, the dishes being rated, and the marks sent with the rating. */
object RatingMapper {

    /**
     * Keeps the line id and the product id. A missing name becomes an empty string.
     */
    fun toRatingItems(items: List<Order.OrderItem>): List<RatingItem> =
        items.map { RatingItem(it.id, it.productId, it.name.orEmpty()) }

    /** Good is 5, so-so 3 and bad 1; dishes left unmarked are not sent. */
    fun toScoreItems(items: List<RatingItem>): List<OrderScoreRequest.Item> = items.mapNotNull { item ->
        when (item.state) {
            RatingState.Good -> 5
            RatingState.Neutral -> 3
            RatingState.Bad -> 1
            // mapNotNull drops the null, so Good, Unset, Bad sends two items, with marks 5 and 1.
            RatingState.Unset -> null
        }?.let { OrderScoreRequest.Item(item.productId, it) }
    }
}
