/*
 * Declares the commands the profile presenter sends its screen. Each AddToEndSingleStrategy
 * command keeps only its latest call and replays it to a view that attaches later, so a recreated
 * screen gets back its last user, orders, settings, unread flag, count and loading state.
 */
package kh

import model.Order
import model.Settings
import model.UserInfo
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The profile overview: the user, the orders under way, the restaurants and the chat. */
interface ProfileView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showUser(user: UserInfo?)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showOrders(orders: List<Order>?)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showSettings(settings: Settings, user: UserInfo)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showUnreadMessages(exist: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showDepartmentsCount(count: Int)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(isLoading: Boolean)

    /**
     * Runs once and is then dropped, so a recreated screen shows no old error.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
