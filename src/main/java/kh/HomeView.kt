/*
 * Declares what a presenter tells the home screen. Cart, address, bonuses, notifications, loading
 * and pages are each kept for a recreated view; the rating banner's show and hide share the tag
 * rating, so only the latest survives; opening pages and errors run once.
 */
package kh

import model.Cart
import model.Compensation
import model.Page
import model.Promocode
import model.ScoreOrderInfo
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import zg.NotificationState

interface HomeView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showCart(cart: Cart)

    /** The address line: how the order comes (type), where to, and in how many minutes. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showAddress(type: String, address: String, details: String, isEmpty: Boolean = false, deliveryTime: Int = 0)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "rating")
    fun showRatingOrder(scoreOrderInfo: ScoreOrderInfo)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "rating")
    fun hideRatingOrder()

    /**
     * isPremium travels with both lists in one command, so the three are always replayed together.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showBonuses(compensations: List<Compensation>, promocodes: List<Promocode>, isPremium: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showNotificationBubble()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showNotificationState(state: NotificationState)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showNotificationIndicator(show: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showLoading(show: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showPages(pages: List<Page>)

    /**
     * Runs once, so a restored screen does not open the pages again; the IntArray is mutable and
     * passed as is.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openPages(type: Int, pageIdArray: IntArray)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
