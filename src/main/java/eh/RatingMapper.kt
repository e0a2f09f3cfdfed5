package eh

import mh.RatingItem
import mh.RatingState
import model.Order
import request.OrderScoreRequest

/** Between an order's lines and the dish ratings sent with the order's score. */
object RatingMapper {
    fun toRatingItems(items: List<Order.OrderItem>): List<RatingItem> =
        items.map { RatingItem(it.id, it.productId, it.name.orEmpty()) }

    /** Rated dishes only: good 5, neutral 3, bad 1. */
    fun toScoreItems(items: List<RatingItem>): List<OrderScoreRequest.Item> = items.mapNotNull {
        when (it.state) {
            RatingState.Good -> OrderScoreRequest.Item(it.value, 5)
            RatingState.Neutral -> OrderScoreRequest.Item(it.value, 3)
            RatingState.Bad -> OrderScoreRequest.Item(it.value, 1)
            RatingState.Unset -> null
        }
    }
}
