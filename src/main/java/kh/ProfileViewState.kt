/*
 * Records each ProfileView call as a command instead of calling a screen directly. Each command
 * gets a tag and the strategy that ProfileView declares for that method. BaseViewState's command
 * builds it from a lambda that runs the same method on each view it is applied to.
 */
package kh

import base.BaseViewState
import model.Order
import model.Settings
import model.UserInfo
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class ProfileViewState : BaseViewState<ProfileView>(), ProfileView {
    /**
     * The lambda captures user as given, so a replay hands the view the same object passed here,
     * null included.
     */
    override fun showUser(user: UserInfo?) = command("showUser", AddToEndSingleStrategy::class) { it.showUser(user) }

    override fun showOrders(orders: List<Order>?) = command("showOrders", AddToEndSingleStrategy::class) { it.showOrders(orders) }

    override fun showSettings(settings: Settings, user: UserInfo) =
        command("showSettings", AddToEndSingleStrategy::class) { it.showSettings(settings, user) }

    override fun showUnreadMessages(exist: Boolean) =
        command("showUnreadMessages", AddToEndSingleStrategy::class) { it.showUnreadMessages(exist) }

    override fun showDepartmentsCount(count: Int) =
        command("showDepartmentsCount", AddToEndSingleStrategy::class) { it.showDepartmentsCount(count) }

    override fun setLoading(isLoading: Boolean) = command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(isLoading) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
