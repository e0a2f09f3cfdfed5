/*
 * A dish to rate, with its mark.
 */
package mh

/** A dish of the order being rated: the order line's id, the product's, and its mark. */
data class RatingItem(
    val id: Int,
    val productId: Int,
    val title: String,
    val state: RatingState = RatingState.Unset
)

/**
 * The marks a dish can get; Unset is the default until one is picked.
 */
enum class RatingState {
    Unset,
    Good,
    Bad,
    Neutral
}
