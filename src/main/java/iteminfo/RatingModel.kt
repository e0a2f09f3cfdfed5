package iteminfo

/** A product's rating: value -1 when it has none, list the count of each score. */
data class RatingModel(val value: Float, val list: List<Int>, val count: Int)
