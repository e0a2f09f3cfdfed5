package mh

/** How the customer rated a dish of the order. */
enum class RatingState { Unset, Good, Bad, Neutral }

/** A dish of the order to rate: id is the order line, value the product. */
data class RatingItem(val id: Int, val value: Int, val title: String, val state: RatingState = RatingState.Unset)

/** A tap on one of a dish's three marks: First good, Second bad, Third neutral. */
sealed class RatingEvent(val id: Int, val value: Int) {
    class First(id: Int, value: Int) : RatingEvent(id, value)
    class Second(id: Int, value: Int) : RatingEvent(id, value)
    class Third(id: Int, value: Int) : RatingEvent(id, value)
}
