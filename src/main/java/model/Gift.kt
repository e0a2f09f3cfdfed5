/*
 * Pairs an event id with the gift ids and counts chosen for it.
 */
package model

/**
 * The gifts chosen for one promo event, sent to cart/giftsAll.
 */
data class Gift(
    val id: Int = 0,
    val items: List<Item> = emptyList()
) {

    data class Item(
        val id: Int = 0,
        val count: Int = 0
    )
}
