/*
 * Holds one gift row's state and decides its buttons: the count may go down while it is above
 * zero, and up while the gift is enabled and below max.
 */
package model

/**
 * A gift of a promo event as the gift list shows it: count chosen of max; isDisabled when no more
 * of it can be chosen.
 */
data class GiftItem(
    val id: Int = 0,
    val name: String? = null,
    val imageUrl: String? = null,
    val count: Int = 0,
    val max: Int = 1,
    val isDisabled: Boolean = false,
    val isSelected: Boolean = false
) {
    fun canDecrease(): Boolean = count > 0

    fun canIncrease(): Boolean = !isDisabled && count < max
}
