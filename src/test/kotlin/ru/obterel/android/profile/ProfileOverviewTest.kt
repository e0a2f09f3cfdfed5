package ru.obterel.android.profile

import dg.GetDepartmentsUseCase
import kg.GetOrdersPageUseCase
import kg.OrderSubject
import kh.ProfileView
import mg.ExistUnreadMessagesUseCase
import model.Order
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
    private val shown = mutableMapOf<String, Any?>()

    private val view = object : ProfileView {
        override fun showUser(user: UserInfo?) { shown["user"] = user?.name }
        override fun showOrders(orders: List<Order>?) { shown["orders"] = orders?.map { it.id }?.sorted() }
        override fun showSettings(settings: model.Settings, user: UserInfo) {}
        override fun showUnreadMessages(exist: Boolean) { shown["unread"] = exist }
        override fun showDepartmentsCount(count: Int) { shown["restaurants"] = count }
        override fun setLoading(isLoading: Boolean) {}
        override fun showError(e: Throwable) {}
    }

    @Test
    fun overviewShowsTheUserTheOrdersUnderWayTheRestaurantsAndUnreadMessages() {
        val userId = t.signIn()
        // A picked-up order (status 30) and an archived one are not under way.
        t.state.customerOrders[userId] = listOf("delivery" to 30, "pickup" to 30, "delivery" to 0, "pickup" to 10).mapIndexed { i, (type, code) ->
            Order(id = i + 1, deliveryType = type, status = Order.Status(code), isArchived = code == 0)
        }.toMutableList()
        val cache = t.component.appCache().apply { unreadMessagesCount = 1 }
        val api = t.component.apiMethods()
        val presenter = ProfilePresenter(
            cache, GetUserUseCase(api), GetOrdersPageUseCase(api), OrderSubject(), GetDepartmentsUseCase(api),
            GetSettingsUseCase(api), ExistUnreadMessagesUseCase(cache)
        )

        presenter.attachView(view)
        presenter.loadData()

        t.await { shown.size == 4 }
        presenter.stopPolling()
        assertEquals(mapOf("user" to "Иван", "orders" to listOf(1, 4), "restaurants" to 5, "unread" to true), shown)
    }
}
