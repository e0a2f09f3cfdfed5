/*
 * Launches the app to its home screen, switches the bottom navigation to the profile tab and
 * checks what that tab shows and where its rows lead. main and tabContent are re-read on every
 * access, so they follow the activity's current screen and the fragment in the main container;
 * profile counts only when that fragment is a ProfileFragment whose view is shown. Orders, chat
 * answers and sign-in codes are set up in the backend state through t.state before the tab opens.
 * The last test runs the whole SMS sign-in from the profile tab with the code read back from the
 * backend.
 */
package ru.obterel.android.profile

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import backend.OrdersState
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarItemView
import model.Order
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.obterel.android.MainActivity
import ru.obterel.android.R
import ru.obterel.android.catalog.launchHome
import ru.obterel.android.catalog.screen
import ru.obterel.android.catalog.withText
import ru.obterel.android.feature.bonus.registration.RegistrationBonusFragment
import ru.obterel.android.feature.order.current.OrderFragmentRemake
import ru.obterel.android.feature.profile.EditProfileFlowFragment
import ru.obterel.android.view.activity.DepartmentsInfoFlowFragment
import ru.obterel.android.view.fragment.AgreementFragment
import ru.obterel.android.view.fragment.HomeFragment
import ru.obterel.android.view.fragment.MainFragment
import ru.obterel.android.view.fragment.MessagesFragment
import ru.obterel.android.view.fragment.OrdersHistoryFragment
import ru.obterel.android.view.fragment.ProfileFragment
import ru.obterel.android.view.fragment.SavedAddressesRedesignFragment

/** The profile tab of the main screen, reached from the launcher. */
@RunWith(RobolectricTestRunner::class)
class ProfileOverviewTest {

    private val t = ProfileTesting()
    private lateinit var activity: MainActivity

    /**
     * Null when the activity's current screen is not the main one, e.g. while a screen opened from
     * a profile row is on top.
     */
    private val main get() = activity.screen() as? MainFragment

    private val tabContent get() = main?.childFragmentManager?.findFragmentById(R.id.main_container)

    /** The profile tab's screen, once its view is shown. */
    private val profile get() = (tabContent as? ProfileFragment)?.takeIf { it.view?.isShown == true }

    private fun startApp() {
        activity = launchHome().requireActivity() as MainActivity
    }

    private fun tab(title: String) {
        // The label is found by its text, then the loop climbs to the NavigationBarItemView
        // holding it, and the click goes to that item.
        var item: View = main!!.view<View>(R.id.bottom_navigation).withText(title)!!
        while (item !is NavigationBarItemView) item = item.parent as View
        t.click(item)
    }

    /**
     * Each child of the orders block is a TextView, one per order, read as its text.
     */
    private fun ProfileFragment.orderRows() = view<LinearLayout>(R.id.profile_orders).children.map { (it as TextView).text.toString() }.toList()

    /** A delivery order placed now, under way. */
    private fun placeOrder(customer: String) = t.state.orders.place(
        "delivery", 11, "Ленинский проспект, 30", OrdersState.Point(55.709, 37.588), listOf(OrdersState.Item(201, "Борщ", 1, 320f))
    ).apply { this.customer = customer }

    @After
    fun leaveProfile() {
        if (main != null) tab("Меню")
    }

    @Test
    fun profileTabShowsTheUserAndTheOrdersUnderWay() {
        startApp()
        val userId = t.signIn()
        // the operator's answer in the customer's chat, not read yet
        t.state.answer(userId, "Ваш заказ готовится")
        // Placed for the same user, so it is listed among that user's orders.
        val placed = placeOrder(userId)
        // A picked-up order (status 30) and an archived one are not under way.
        t.state.customerOrders[userId] = mutableListOf(
            Order(id = 80_001, number = "80001", deliveryType = "pickup", status = Order.Status(30, "Выдан")),
            Order(id = 80_002, number = "80002", deliveryType = "delivery", status = Order.Status(10, "Заказ принят"), isArchived = true)
        )

        tab("Профиль")

        t.await { profile?.view<TextView>(R.id.profile_user)?.text.toString() == "Иван" && profile!!.orderRows().isNotEmpty() }
        val rows = profile!!.orderRows()
        // The rows are the assertion message, so a failure prints what was shown.
        assertTrue(rows.toString(), "Заказ №${placed.id}: ${t.state.orders.status(placed).title}" in rows)
        // 8000 matches both 80001 and 80002, so neither the picked-up nor the archived order may
        // appear.
        assertTrue(rows.toString(), rows.none { "8000" in it })
        // The departments row counts the five restaurants the backend holds.
        t.await { profile!!.view<TextView>(R.id.profile_departments).text.toString() == "Рестораны (5)" }
        // The messages row notes new messages because the operator's answer is unread.
        t.await { profile!!.view<TextView>(R.id.profile_messages).text.toString() == "Поддержка · новые сообщения" }
    }

    @Test
    fun eachRowOpensItsScreen() {
        startApp()
        val placed = placeOrder(t.signIn())
        tab("Профиль")
        // the bonus card's row comes with the settings, the bonus program being on
        t.await { profile?.view<View>(R.id.profile_bonus_card)?.isShown == true && profile!!.orderRows().isNotEmpty() }

        // Each row is a lookup function rather than a view, so it runs against the profile shown
        // at that moment, after every exit.
        fun row(id: Int) = { p: ProfileFragment -> p.view<View>(id) }
        // The order row is the child whose text holds the placed order's number.
        val orderRow = { p: ProfileFragment -> p.view<LinearLayout>(R.id.profile_orders).children.first { "№${placed.id}:" in (it as TextView).text } }
        val rows = listOf(
            row(R.id.profile_user) to EditProfileFlowFragment::class.java,
            orderRow to OrderFragmentRemake::class.java,
            row(R.id.profile_history) to OrdersHistoryFragment::class.java,
            row(R.id.profile_bonus_card) to RegistrationBonusFragment::class.java,
            row(R.id.profile_departments) to DepartmentsInfoFlowFragment::class.java,
            row(R.id.profile_addresses) to SavedAddressesRedesignFragment::class.java,
            row(R.id.profile_messages) to MessagesFragment::class.java,
            row(R.id.profile_agreement) to AgreementFragment::class.java,
            row(R.id.profile_privacy_policy) to AgreementFragment::class.java
        )
        rows.forEach { (row, screen) ->
            t.await { profile?.let { row(it).isShown } == true }
            t.click(row(profile!!))
            // The step passes once the activity's current screen is an instance of the expected
            // class.
            t.await { screen.isInstance(activity.screen()) }
            // Exiting through the router returns to the profile before the next row.
            t.component.router().exit()
            t.await { profile != null }
        }
    }

    @Test
    fun theProfileTabsSignInGoesBackToTheMenuOrSignsInToTheProfile() {
        startApp()
        // With the token cleared, the profile tab opens the sign-in instead of the profile.
        t.component.credentialStore().token = null
        val phone = "9167770011"
        // Removing any earlier code means the later check on signInCodes passes only once this
        // sign-in has requested one.
        t.state.signInCodes.remove(phone)
        // Null until the sign-in list has laid out its first option.
        val loginTypes = { activity.findViewById<RecyclerView>(R.id.login_types_list)?.findViewHolderForAdapterPosition(0) }

        tab("Профиль")
        t.await { loginTypes() != null }
        // The sign-in opens inside the main screen, with the bottom bar still shown.
        assertTrue(main!!.view<View>(R.id.bottom_navigation).isShown)
        // Tapping the toolbar title leaves the sign-in for the menu tab.
        t.click(activity.findViewById(R.id.toolbar_title))
        t.await { tabContent is HomeFragment }
        assertEquals(R.id.tab_menu, main!!.view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)

        tab("Профиль")
        t.await { loginTypes() != null }
        activity.findViewById<EditText>(R.id.phone_input).setText(phone)
        // The first sign-in type is ticked before the login button is tapped.
        t.click(loginTypes()!!.itemView.findViewById(R.id.checkable_view))
        t.click(activity.findViewById(R.id.login_button))
        t.await { t.state.signInCodes[phone] != null && activity.findViewById<View>(R.id.edit_code4)?.isShown == true }
        val code = t.state.signInCodes.getValue(phone).code
        // Each of the code's first four characters goes into its own digit field, after which the
        // profile opens with no further tap.
        listOf(R.id.edit_code1, R.id.edit_code2, R.id.edit_code3, R.id.edit_code4)
            .forEachIndexed { i, id -> activity.findViewById<EditText>(id).setText(code[i].toString()) }

        t.await { profile != null }
        assertTrue(main!!.view<View>(R.id.bottom_navigation).isShown)
        // Once signed in, the profile tab stays selected.
        assertEquals(R.id.tab_profile, main!!.view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }
}
