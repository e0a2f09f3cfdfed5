/*
 * Maps one promo event item to a gift row.
 */
package eh

import model.GiftItem
import model.PromoEvent

/**
 * A gift of a promo event for the gift list, given how many gifts are chosen in all (selected)
 * and how many may be (limit): none can be added once the limit is reached, nor past its max.
 */
object GiftMapper {
    /**
     * For example, selected 2 with limit 2 disables every gift. Selected 1 with count 3 and max 3
     * disables this one, which is still selected because count is above 0.
     */
    fun map(item: PromoEvent.Item, selected: Int, limit: Int): GiftItem = GiftItem(
        id = item.id,
        name = item.text,
        imageUrl = item.imageUrl,
        count = item.count,
        max = item.max,
        isDisabled = selected >= limit || item.count >= item.max,
        isSelected = item.count > 0
    )
}
