/*
 * Drives the cart's checkout screen end to end against the shared test backend. openCheckout
 * builds a signed-in cart of two pepperoni with a given address, date and delivery type, opens the
 * cart from a push and taps checkout. Each test then works the screen and checks what the backend
 * received. The backend state outlives a test, so the orders present when the test instance is
 * created and the seeded busy hours are copied into fields and restored by clear. Backend state
 * that the app also touches is read and written under synchronized(state). Dialogs are found by
 * fragment tag or as the latest AlertDialog, and the time picker's wheels are moved through
 * reflection.
 */
package ru.obterel.android.checkout

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.CheckoutState
import backend.ShopState
import com.google.android.material.tabs.TabLayout
import java.util.Calendar
import java.util.Date
import model.Address
import model.Cart
import model.DeliveryType
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.R
import ru.obterel.android.cart.CartApp
import ru.obterel.android.cart.CartApp.Companion.await
import ru.obterel.android.cart.CartApp.Companion.row
import ru.obterel.android.payment.orderScreen
import ru.obterel.android.testing.TestBackend
import utils.PriceFormatter
import ru.obterel.android.view.fragment.CartConfirmationFragment
import ru.obterel.android.view.fragment.MainFragment

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own CartApp.
     */
    private val app = CartApp()
    private val state = TestBackend.backend.state
    /**
     * A separate copy of the orders already on the backend. Orders the test sends can be counted
     * against it, and clear drops them.
     */
    private val placed = state.orders.all.toList()
    /**
     * Kept so that tests which change the busy hours can have the seeded ones restored.
     */
    private val busyHours = state.checkoutSeed.busyHours

    /** The backend outlives a test: the orders sent here go, and the busy hours are the seeded ones, as the other tests expect. */
    @After
    fun clear() {
        // Keeps only the orders that existed before, so the ones this test sent are dropped.
        state.orders.all.retainAll(placed)
        synchronized(state) { state.checkoutSeed.busyHours = busyHours }
    }

    private val tverskaya = Address(id = 5, cityId = 1, street = "Тверская ул.", house = "7", flat = "5", latitude = 55.7585, longitude = 37.6118)

    private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)
    private fun Fragment.text(id: Int) = find<TextView>(id).text.toString()
    private fun Fragment.click(id: Int) = find<View>(id).performClick()
    /**
     * Waits until the latest toast has exactly this text.
     */
    private fun toast(text: String) = await { ShadowToast.getTextOfLatestToast() == text }
    /**
     * Runs block on the backend's checkout state for the current cart, with the cart as the
     * receiver through app.cart.
     */
    private fun <T> checkout(block: CheckoutState.() -> T): T = app.cart { TestBackend.backend.state.checkoutOf(this).block() }

    private fun Fragment.dialog(tag: String): Fragment {
        // Waits for the fragment's view, not only the fragment, so finds on the result work at
        // once.
        await { childFragmentManager.findFragmentByTag(tag)?.view != null }
        return childFragmentManager.findFragmentByTag(tag)!!
    }

    private fun answer(button: Int) {
        // Waits until the latest dialog is a showing AlertDialog, then taps the given button, for
        // example DialogInterface.BUTTON_POSITIVE.
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    /** The checkout of a cart of two pepperoni, opened by the cart's checkout button. */
    private fun openCheckout(address: Address? = tverskaya, date: Date? = null, type: DeliveryType = DeliveryType.DELIVERY): CartConfirmationFragment {
        // The token together with a matching user on the backend makes this a signed-in session.
        app.component.credentialStore().token = "session"
        synchronized(TestBackend.backend.state) { TestBackend.backend.state.users["session"] = ShopState.User() }
        // Two of product 102.
        app.put(102, 2)
        checkout { deliveryDate = date }
        // departmentId 12 is set only for a type other than delivery; for DELIVERY, takeIf gives
        // null.
        app.cart { place = Cart(id = id, cityId = 1, deliveryType = type, address = address, departmentId = 12.takeIf { type != DeliveryType.DELIVERY }) }
        app.component.appCache().setDeliverySelected(type.name, 1)
        val cart = app.openByPush<Fragment>()
        cart.click(R.id.checkoutButton)
        // Tapping checkout in the cart asks for a confirmation, which is accepted here.
        answer(DialogInterface.BUTTON_POSITIVE)
        await { app.activity.supportFragmentManager.findFragmentById(R.id.container) is CartConfirmationFragment }
        val screen = app.activity.supportFragmentManager.findFragmentById(R.id.container) as CartConfirmationFragment
        // The screen counts as loaded once its scroll view is shown and the submit button carries
        // a price with the rouble sign.
        await { screen.view != null && screen.find<View>(R.id.scrollView).isShown && "₽" in screen.text(R.id.submitButton) }
        // The bonuses the order can be paid with are in (their answer also carries the cart).
        await { screen.find<View>(R.id.infoBonus).isShown }
        return screen
    }

    @Test
    fun sendsAPickupOrderWithTheChosenPaymentAndEmail() {
        // A pickup an hour from now, with no address.
        val screen = openCheckout(address = null, date = Date(System.currentTimeMillis() + 3_600_000), type = DeliveryType.SELF)
        screen.click(R.id.submitButton)
        // Submitting with no payment chosen marks the payment row instead of sending the order.
        await { screen.text(R.id.paymentSelectionSubtitle) == "Способ оплаты не выбран" }

        screen.click(R.id.paymentSelectionTitle)
        screen.dialog("cart_payment").find<RecyclerView>(R.id.recycler).row("Картой онлайн").performClick()
        await { screen.text(R.id.paymentSelectionTitle) == "Картой онлайн" }
        screen.click(R.id.submitButton)
        // Card payment needs an email for the receipt; without one, the send is refused with a
        // toast.
        toast("Укажите верный email для чека")

        // the customer has no e-mail yet: the receipt's field asks for one, pickup too
        assertTrue(screen.find<View>(R.id.emailET).isShown)
        screen.find<EditText>(R.id.emailET).setText("ivan@example.ru")
        screen.click(R.id.submitButton)
        // Under the backend's lock, as cart/send places the order and then fills it in.
        await { synchronized(state) { state.orders.all.size > placed.size } }
        val order = state.orders.all.last()
        // Payment type 2 for the online card, with two pepperoni on the single line.
        assertEquals(listOf(2, 2), listOf(order.paymentType, order.items.single().count))
        assertEquals("ivan@example.ru", order.email)
        // Sending empties the local cart, and the app lands on a MainFragment whose arguments are
        // set.
        assertTrue(app.cart { lines.isEmpty() })
        await { (app.activity.supportFragmentManager.findFragmentById(R.id.container) as? MainFragment)?.arguments != null }
    }

    @Test
    fun aScheduledOrderGoesOnToItsScreenWithItsTimeAndAddressThoughACartAnswerComesEmptied() {
        // Cash is cached as the payment, so the screen opens with cash already chosen.
        app.component.appCache().setPaymentCache(1, "cash", null)
        // Tomorrow at 19:30 local time.
        val chosen = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 19); set(Calendar.MINUTE, 30) }.time
        val address = tverskaya.copy(flat = "41", entrance = "3", floor = "7", intercom = "41В", comment = "Позвонить за 5 минут")
        val screen = openCheckout(address = address, date = chosen)
        await { screen.text(R.id.paymentSelectionTitle) == "Наличными" }
        // The send's answer is held back until countDown, so the cart answer below arrives first.
        val send = TestBackend.backend.holdNext("cart/send")
        screen.click(R.id.submitButton)
        // The order is placed and its cart emptied; before the send's answer, a cart answer brings the emptied cart.
        await { synchronized(state) { state.orders.all.size > placed.size } }
        // Fetches the emptied cart and idles the looper, so the screen handles that cart before
        // the send's answer is let through.
        app.component.cartRepository().getCart().blockingGet()
        ShadowLooper.idleMainLooper()
        send.countDown()
        await { app.orderScreen()?.view != null }
        val order = app.orderScreen()!!
        // The details are joined with their labels in the order flat, entrance, floor, intercom,
        // then the comment.
        await { order.text(R.id.orderAddressPostfix) == "кв. 41, подъезд 3, этаж 7, домофон 41В, Позвонить за 5 минут" }
        // The chosen time as HH:mm in Moscow time; the order info must end with it.
        val time = java.text.SimpleDateFormat("HH:mm").apply { timeZone = java.util.TimeZone.getTimeZone("Europe/Moscow") }.format(chosen)
        assertTrue(order.text(R.id.orderInfoText), order.text(R.id.orderInfoText).endsWith(time))
    }

    @Test
    fun choosesTheTimeAndOffersFreeTimesForABusyOne() {
        val screen = openCheckout()
        screen.click(R.id.timeSelectionTitle)
        // The time picker is attached under the empty tag.
        val picker = screen.dialog("")
        picker.find<NumberPicker>(R.id.dayPicker).scrollTo(2)
        // The hour wheel's value is the hour plus one, so 14 picks 13:00. The minute wheel
        // likewise starts at value 1 for :00.
        picker.find<NumberPicker>(R.id.hourPicker).scrollTo(13 + 1)
        picker.find<NumberPicker>(R.id.minutePicker).scrollTo(6 + 1)
        picker.click(R.id.submitButton)
        // The chosen time is busy, so the picker shows an error offering the nearest free times
        // before and after it.
        await { picker.find<View>(R.id.datePickerErrorLayout).visibility == View.VISIBLE }
        assertEquals(listOf("12:55", "14:00"), listOf(picker.text(R.id.datePickerDateBefore), picker.text(R.id.datePickerDateAfter)))

        // Picking the later offer, 14:00, and submitting stores it as the delivery date.
        picker.click(R.id.datePickerDateAfter)
        picker.click(R.id.submitButton)
        await { !picker.isAdded }
        val chosen = Calendar.getInstance().apply { time = checkout { deliveryDate!! } }
        assertEquals(listOf(14, 0), listOf(chosen[Calendar.HOUR_OF_DAY], chosen[Calendar.MINUTE]))
        await { "14:00" in screen.text(R.id.timeSelectionTitle) }
    }

    @Test
    fun takesAFreeTimeOnTheNextDayFromTheFirstDaysLimits() {
        val screen = openCheckout()
        // The earliest time is tomorrow at 10:05, and the kitchen is busy from 10:00 to the day's end.
        val earliest = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 2) }
        // The earliest delivery becomes tomorrow at 10:02, by setting the cart's delivery seconds
        // to the time from now until then.
        app.cart { place = place.copy(deliveryTimeSeconds = ((earliest.timeInMillis - System.currentTimeMillis()) / 1000).toInt()) }
        // Every day is busy from 10:00 until 23:59.
        synchronized(state) { state.checkoutSeed.busyHours = (10..23).toList() }
        screen.click(R.id.timeSelectionTitle)
        val picker = screen.dialog("")
        // Day value 1 is the first day the picker offers; the hour wheel stays where it opened.
        picker.find<NumberPicker>(R.id.dayPicker).scrollTo(1)
        picker.find<NumberPicker>(R.id.minutePicker).scrollTo(6 + 1)
        picker.click(R.id.submitButton)
        await { picker.find<View>(R.id.datePickerErrorLayout).visibility == View.VISIBLE }

        // The free time after 10:30 is the next day's midnight, under the first day's hours.
        picker.click(R.id.datePickerDateAfter)
        // Midnight of the next day: day value 2, hour value 1 for hour 0, minute value 1 for :00.
        assertEquals(listOf(2, 1, 1), listOf(R.id.dayPicker, R.id.hourPicker, R.id.minutePicker).map { picker.find<NumberPicker>(it).value })
        picker.click(R.id.submitButton)
        await { !picker.isAdded }
        // The stored date has hour 0.
        assertEquals(0, Calendar.getInstance().apply { time = checkout { deliveryDate!! } }[Calendar.HOUR_OF_DAY])
    }

    @Test
    fun hidesTheDeliveryPriceOnceDeliveryIsFree() {
        val screen = openCheckout()
        // With two pepperoni, delivery still has a price.
        assertTrue(screen.find<View>(R.id.deliverySize).isShown)
        // Six pepperoni come to 3 120, past the 3 000 from which delivery is free.
        app.put(102, 4)
        // Fetched again until the screen shows it, as the opening's answers may bring the old cart after it.
        await { app.component.cartRepository().getCart().blockingGet(); !screen.find<View>(R.id.deliverySize).isShown }
    }

    @Test
    fun opensTheTimeAtTheFirstFreeOneWhenTheEarliestIsBusy() {
        val screen = openCheckout()
        // The earliest time (now plus under an hour) falls in the busy hours, at whatever hour the test runs.
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        // Three busy hours starting at the current one, wrapping past midnight with % 24: at 22
        // they are 22, 23 and 0.
        synchronized(state) { state.checkoutSeed.busyHours = (0..2).map { (hour + it) % 24 } }
        screen.click(R.id.timeSelectionTitle)
        val picker = screen.dialog("")
        // The picker opens at the first free hour, hour + 3, shown as value (hour + 3) % 24 + 1,
        // with minute value 1 for :00. At 22 that is 1:00, value 2.
        assertEquals(listOf((hour + 3) % 24 + 1, 1), listOf(picker.find<NumberPicker>(R.id.hourPicker).value, picker.find<NumberPicker>(R.id.minutePicker).value))
    }

    @Test
    fun savesTheAddressDetails() {
        // The flat is null, so the form starts with it empty.
        val screen = openCheckout(address = tverskaya.copy(flat = null))
        screen.click(R.id.addressSelectionTitle)
        val form = screen.dialog("AddressesConfirmationDialog")
        form.find<EditText>(R.id.editAddressFlat).setText("12")
        form.find<EditText>(R.id.selectAddressEntrance).setText("2")
        form.find<EditText>(R.id.editAddressFloor).setText("3")
        form.find<EditText>(R.id.editAddressIntercom).setText("12К")
        // A save the server refuses is told, and the form stays for another try.
        TestBackend.backend.failNext("cart/deliveryInfo", 500)
        // Reset so the wait below sees only the toast from this save.
        ShadowToast.reset()
        form.click(R.id.saveButton)
        await { ShadowToast.getLatestToast() != null }
        assertTrue(form.isAdded)
        form.click(R.id.saveButton)
        // The retry succeeds, and the cart's address then holds all four fields.
        await { app.cart { place.address?.flat } == "12" }
        assertEquals(listOf("2", "3", "12К"), app.cart { place.address!!.let { listOf(it.entrance, it.floor, it.intercom) } })
        await { !form.isAdded }
    }

    @Test
    fun refusesAnAddressWithoutStreet() {
        val screen = openCheckout(address = tverskaya.copy(street = ""))
        screen.click(R.id.addressSelectionTitle)
        val form = screen.dialog("AddressesConfirmationDialog")
        form.click(R.id.saveButton)
        // An empty street is refused with an error on the flat field's layout, and the cart's
        // street stays empty.
        await { form.find<com.google.android.material.textfield.TextInputLayout>(R.id.editAddressFlatTil).error == "Адрес не заполнен" }
        assertEquals("", app.cart { place.address?.street })
    }

    @Test
    fun takesTheClosestPickupPointOrKeepsDelivery() {
        // With no address, tapping the address row offers the closest pickup point.
        var screen = openCheckout(address = null)
        screen.click(R.id.addressSelectionTitle)
        var offer = screen.dialog("ru.goulash.sytyikorol.DeliveryClosestSelfDialog")
        // Waits for the point's address to load before answering.
        await { offer.text(R.id.selfAddressText).isNotEmpty() }
        offer.click(R.id.cancelButton)
        await { !offer.isAdded }
        // Cancelling keeps delivery.
        assertEquals(DeliveryType.DELIVERY, app.cart { place.deliveryType })

        screen.click(R.id.addressSelectionTitle)
        offer = screen.dialog("ru.goulash.sytyikorol.DeliveryClosestSelfDialog")
        await { offer.text(R.id.selfAddressText).isNotEmpty() }
        offer.click(R.id.confirmButton)
        await { app.cart { place.deliveryType } == DeliveryType.SELF }
        // Confirming switches to pickup at department 11.
        assertEquals(11, app.cart { place.departmentId })
    }

    @Test
    fun sendsAPickupOrderFromTheClosestRestaurant() {
        // Starts as a pickup at department 12, the department openCheckout sets for a non-delivery
        // type.
        val screen = openCheckout(address = null, date = Date(System.currentTimeMillis() + 3_600_000), type = DeliveryType.SELF)
        screen.click(R.id.addressSelectionTitle)
        val offer = screen.dialog("ru.goulash.sytyikorol.DeliveryClosestSelfDialog")
        await { offer.text(R.id.selfAddressText).isNotEmpty() }
        offer.click(R.id.confirmButton)
        await { app.cart { place.departmentId } == 11 }

        screen.click(R.id.paymentSelectionTitle)
        screen.dialog("cart_payment").find<RecyclerView>(R.id.recycler).row("Наличными").performClick()
        await { screen.text(R.id.paymentSelectionTitle) == "Наличными" }
        screen.click(R.id.submitButton)
        await { synchronized(state) { state.orders.all.size > placed.size } }
        val order = state.orders.all.last()
        // The order is sent as a pickup from restaurant 11, paid in cash, type 1.
        assertEquals(listOf("self", 11, 1), listOf(order.deliveryType, order.restaurant.id, order.paymentType))
        // The order screen shows the order's total formatted by PriceFormatter.
        await { app.orderScreen()?.view?.findViewById<TextView>(R.id.totalPrice)?.text?.toString() == PriceFormatter.format(order.total!!) }
    }

    @Test
    fun paysPartWithBonuses() {
        val screen = openCheckout()
        val tabs = screen.find<TabLayout>(R.id.bonusTabs)
        // The bonus tab offers paying with 300 bonuses.
        await { tabs.isShown && tabs.getTabAt(1)?.text == "Оплатить 300 бонусами" }
        screen.click(R.id.infoBonus)
        // Tapping the info shows a bubble with the 5% rate.
        assertTrue(screen.text(R.id.bonusBubbleText).contains("5%"))

        // The total the backend gives the cart. The profile's compensation is applied on opening, alongside the bonuses'
        // answer, which may come last with the cart before it, as on a slow network: the cart is then fetched anew.
        fun total() = PriceFormatter.formatPrice(app.cart { toCart(state) }.calcTotalAmountClean())
        await { app.cart { compensations.isNotEmpty() } }
        app.component.cartRepository().getCart().blockingGet()
        // The shown total must match the backend cart's total; total() recomputes it on each poll.
        await { screen.text(R.id.totalPrice) == total() }
        tabs.getTabAt(1)!!.select()
        // Choosing the bonus tab marks the order as paid by bonus and gives the cart a discount,
        // and the shown total follows.
        await { checkout { paidByBonus } && app.cart { toCart(state).discount } > 0 && screen.text(R.id.totalPrice) == total() }
        tabs.getTabAt(0)!!.select()
        // Going back to the first tab drops the bonus payment, and the total follows again.
        await { !checkout { paidByBonus } && screen.text(R.id.totalPrice) == total() }
    }

    @Test
    fun offersToRemoveItemsThatAreGone() {
        // One Маргарита, product 101, is added next to the pepperoni and put on the stop list.
        app.put(101, 1)
        app.cart { stopList = listOf(101) }
        openCheckout()
        // Opening the checkout warns about the stopped dish, naming it with its count.
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.contains("Маргарита × 1") == true }
        answer(DialogInterface.BUTTON_POSITIVE)
        await { app.cart { lines.none { it.productId == 101 } } }
        // Accepting removes only that line; the pepperoni stay, and the app returns to
        // MainFragment.
        assertEquals(listOf(102), app.cart { lines.map { it.productId } })
        await { app.activity.supportFragmentManager.findFragmentById(R.id.container) is MainFragment }
    }

    @Test
    fun refusesAnOrderWithoutFlatOrTime() {
        // The order count before the attempt, used to show that nothing was sent.
        val sent = state.orders.all.size
        val screen = openCheckout(address = tverskaya.copy(flat = ""))
        screen.click(R.id.submitButton)
        // An empty flat stops the send with a toast.
        toast("Укажите способ и адрес доставки")
        assertEquals(sent, state.orders.all.size)
        app.cart { place = place.copy(address = tverskaya) }
        // The flat is restored and the cart fetched again. No date is set, so the next refusal
        // asks for a time.
        app.component.cartRepository().getCart().blockingGet()
        // Tapped again until the screen has the cart with the flat.
        await { screen.click(R.id.submitButton); ShadowToast.getTextOfLatestToast() == "Выберите время доставки" }
    }

    @Test
    fun showsTheBackendsRefusals() {
        app.component.appCache().setPaymentCache(1, "cash", null)
        // A delivery date a minute in the past, which the backend refuses.
        val screen = openCheckout(date = Date(System.currentTimeMillis() - 60_000))
        await { screen.text(R.id.paymentSelectionTitle) == "Наличными" }
        screen.click(R.id.submitButton)
        // The backend's refusal is shown in a dialog; answering it with the negative button keeps
        // the screen.
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.startsWith("Сможем доставить") == true }
        answer(DialogInterface.BUTTON_NEGATIVE)

        // A date an hour ahead passes the time check; stopping product 102 then brings the
        // missing-dishes refusal.
        checkout { deliveryDate = Date(System.currentTimeMillis() + 3_600_000) }
        app.cart { stopList = listOf(102) }
        screen.click(R.id.submitButton)
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.startsWith("Некоторых блюд больше нет") == true }
        answer(DialogInterface.BUTTON_POSITIVE)
        // Accepting that refusal leads back to MainFragment.
        await { app.activity.supportFragmentManager.findFragmentById(R.id.container) is MainFragment }
    }

    /** Turns the wheel to value as a user's fling does, telling the picker's listener. */
    private fun NumberPicker.scrollTo(value: Int) {
        // The method is private, so it is made accessible first. The second argument, true, is
        // what makes the change reach the picker's listener.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(this, value, true)
    }
}
