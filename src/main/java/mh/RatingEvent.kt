/*
 * Events of the rating screens and of the order list, each with an id and a value. Rate and Open
 * put the order id in id and 0 in value, so handlers read orderId for them.
 */
package mh

/**
 * What the user did on a rating row: marked a dish good, bad or so-so (neutral); or, in the
 * order list, asked to rate an order (Rate) or opened one (Open).
 */
abstract class RatingEvent(val id: Int, val value: Int) {
    class Good(id: Int, value: Int) : RatingEvent(id, value)
    class Bad(id: Int, value: Int) : RatingEvent(id, value)
    class Neutral(id: Int, value: Int) : RatingEvent(id, value)

    class Rate(val orderId: Int) : RatingEvent(orderId, 0)

    /** isCurrent: the order is still under way, so it opens as the current order. */
    class Open(val orderId: Int, val isCurrent: Boolean) : RatingEvent(orderId, 0)
}
