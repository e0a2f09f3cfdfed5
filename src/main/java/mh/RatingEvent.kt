package mh

/**
 * What the user did on a rating row: marked a dish good (First), bad (Second) or so-so (Third);
 * or, in the order list, asked to rate an order (Rate) or opened one (Result).
 */
abstract class RatingEvent(val id: Int, val value: Int) {
    class First(id: Int, value: Int) : RatingEvent(id, value)
    class Second(id: Int, value: Int) : RatingEvent(id, value)
    class Third(id: Int, value: Int) : RatingEvent(id, value)

    class Rate(val orderId: Int) : RatingEvent(orderId, 0)

    /** isSuccess: the order is still under way, so it opens as the current order. */
    class Result(val orderId: Int, val isSuccess: Boolean) : RatingEvent(orderId, 0)
}
