/*
 * Implements HomeView by wrapping each call in a BaseViewState command with the strategy the
 * interface declares, named after the method except for the rating pair.
 */
package kh

import base.BaseViewState
import model.Cart
import model.Compensation
import model.Page
import model.Promocode
import model.ScoreOrderInfo
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import zg.NotificationState

class HomeViewState : BaseViewState<HomeView>(), HomeView {
    override fun showCart(cart: Cart) = command("showCart", AddToEndSingleStrategy::class) { it.showCart(cart) }

    /**
     * The defaults for isEmpty and deliveryTime come from HomeView; Kotlin forbids restating them
     * on an override, so a caller that omits them gets false and 0 here too.
     */
    override fun showAddress(type: String, address: String, details: String, isEmpty: Boolean, deliveryTime: Int) =
        command("showAddress", AddToEndSingleStrategy::class) { it.showAddress(type, address, details, isEmpty, deliveryTime) }

    /**
     * Both rating commands pass the tag rating, matching the interface, so under
     * AddToEndSingleTagStrategy a hide replaces an earlier show and a restored view gets no
     * outdated banner.
     */
    override fun showRatingOrder(scoreOrderInfo: ScoreOrderInfo) =
        command("rating", AddToEndSingleTagStrategy::class) { it.showRatingOrder(scoreOrderInfo) }

    override fun hideRatingOrder() = command("rating", AddToEndSingleTagStrategy::class) { it.hideRatingOrder() }

    override fun showBonuses(compensations: List<Compensation>, promocodes: List<Promocode>, isPremium: Boolean) =
        command("showBonuses", AddToEndSingleStrategy::class) { it.showBonuses(compensations, promocodes, isPremium) }

    override fun showNotificationBubble() = command("showNotificationBubble", AddToEndSingleStrategy::class) { it.showNotificationBubble() }

    override fun showNotificationState(state: NotificationState) =
        command("showNotificationState", AddToEndSingleStrategy::class) { it.showNotificationState(state) }

    override fun showNotificationIndicator(show: Boolean) =
        command("showNotificationIndicator", AddToEndSingleStrategy::class) { it.showNotificationIndicator(show) }

    override fun showLoading(show: Boolean) = command("showLoading", AddToEndSingleStrategy::class) { it.showLoading(show) }

    override fun showPages(pages: List<Page>) = command("showPages", AddToEndSingleStrategy::class) { it.showPages(pages) }

    /**
     * The IntArray is captured, not copied; changing it before the command runs would change what
     * the view receives.
     */
    override fun openPages(type: Int, pageIdArray: IntArray) =
        command("openPages", OneExecutionStateStrategy::class) { it.openPages(type, pageIdArray) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
