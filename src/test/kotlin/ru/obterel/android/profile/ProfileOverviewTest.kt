package ru.obterel.android.profile

import dg.GetDepartmentsUseCase
import kg.GetOrdersPageUseCase
import kg.OrderSubject
import kh.ProfileView
import mg.ExistUnreadMessagesUseCase
import model.Order
import model.Settings
import model.UserInfo
import ng.GetSettingsUseCase
import ng.GetUserUseCase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.obterel.android.presenter.ProfilePresenter

/** No screen shows the overview yet: its presenter is driven with a view standing for one. */
@RunWith(RobolectricTestRunner::class)
class ProfileOverviewTest {

    private val t = ProfileTesting()

    private class Shown : ProfileView {
        var user: UserInfo? = null
        var orders: List<Order>? = null
        var restaurants: Int? = null
        var unread: Boolean? = null

        override fun showUser(user: UserInfo?) { this.user = user }
        override fun showOrders(orders: List<Order>?) { this.orders = orders }
        override fun showSettings(settings: Settings, user: UserInfo) {}
        override fun showUnreadMessages(exist: Boolean) { unread = exist }
        override fun showDepartmentsCount(count: Int) { restaurants = count }
        override fun setLoading(isLoading: Boolean) {}
        override fun showError(e: Throwable) {}
    }

    @Test
    fun overviewShowsTheUserTheOrdersUnderWayTheRestaurantsAndUnreadMessages() {
        val userId = t.signIn()
        t.backend.state.orders[userId] = mutableListOf(
            Order(id = 1, deliveryType = "delivery", status = Order.Status(code = 30)),
            Order(id = 2, deliveryType = "pickup", status = Order.Status(code = 30)),
            Order(id = 3, deliveryType = "delivery", isArchived = true),
            Order(id = 4, deliveryType = "pickup", status = Order.Status(code = 10))
        )
        t.component.appCache().unreadMessagesCount = 1
        t.launch()
        val api = t.component.apiMethods()
        val cache = t.component.appCache()
        val presenter = ProfilePresenter(
            cache, GetUserUseCase(api), GetOrdersPageUseCase(api), OrderSubject(), GetDepartmentsUseCase(api),
            GetSettingsUseCase(api), ExistUnreadMessagesUseCase(cache)
        )
        val shown = Shown()

        presenter.attachView(shown)
        presenter.loadData()

        t.await { shown.user != null && shown.orders != null && shown.restaurants != null && shown.unread != null }
        presenter.stopPolling()
        assertEquals("Иван", shown.user!!.name)
        assertEquals(listOf(1, 4), shown.orders!!.map { it.id }.sorted())
        assertEquals(2, shown.restaurants)
        assertEquals(true, shown.unread)
    }
}
