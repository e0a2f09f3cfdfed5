/*
 * Reorders the cart's promo events.
 */
package mapper

import javax.inject.Inject
import model.PromoEvent
import model.PromoEventStatus

/** The cart's promo events in the order the cart shows them: the active ones first. */
class CartMapper @Inject constructor() {
    /**
     * sortedBy is stable and false sorts before true, so Active events come first and each group
     * keeps its input order.
     */
    fun map(promoEvents: List<PromoEvent>): List<PromoEvent> =
        promoEvents.sortedBy { it.status != PromoEventStatus.Active }
}
