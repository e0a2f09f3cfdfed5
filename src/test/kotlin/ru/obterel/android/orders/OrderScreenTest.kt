/*
 * Drives the order screen of a placed order through what the user sees: status polling, the
 * car-arrived button, a removed order, cancelling with a reason, tips and the courier map. Each
 * test places an order in TestBackend's state and opens it from a push with openOrder. It then
 * moves the backend with orders.advance and the screen's timers with tick, and waits with await
 * for the screen to catch up.
 */
package ru.obterel.android.orders

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import com.yandex.mapkit.mapview.MapView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.cloudtips.sdk.CloudTipsSDK
import ru.obterel.android.CourierPositionActivity
import ru.obterel.android.R
import ru.obterel.android.testing.returningUser
import ru.obterel.android.catalog.withText
import ru.obterel.android.view.fragment.CartDeliveryFragment
import ru.obterel.android.view.component.design_system.GoulashToolbar
import ru.obterel.android.view.component.design_system.RequiredTextInputLayout
import ru.obterel.android.view.fragment.CourierPositionFragment

class OrderScreenTest : OrdersTest() {

    @Test
    fun followsTheOrderEvery15SecondsAndRepeatsItWhenDelivered() {
        // Products cost 2 × 290 + 1 × 390 = 970; with the 199 delivery this gives the total of 1
        // 169 asserted below.
        val order = place("delivery", item(201, "Борщ", 2, 290f), item(202, "Солянка", 1, 390f))
        val screen = openOrder(order.id)
        // await moves no time, so this first status comes from the screen's first load, before any
        // timer fires.
        await { screen.text(R.id.orderStatusText) == "Заказ принят" }
        assertEquals("Заказ №${order.id}", screen.find<GoulashToolbar>(R.id.toolbarOrderLayout).titleText)
        // The progress row holds four steps for a delivery order.
        assertEquals(4, screen.find<LinearLayout>(R.id.orderStatusesProgress).childCount)
        assertEquals("Ленинский проспект, 30", screen.text(R.id.orderAddress))
        assertEquals(listOf("970", "199", "1 169"), listOf(R.id.productsPrice, R.id.paidDeliveryPrice, R.id.totalPrice).map(screen::text))

        // Advancing the backend alone changes nothing on screen; the 15-second tick fires the
        // screen's refresh, which picks up the new status.
        orders.advance(order)
        tick(15)
        await { screen.text(R.id.orderStatusText) == "Готовим" }

        // Two more advances bring the order to its delivered state, where the contact button turns
        // into repeating the order.
        repeat(2) { orders.advance(order) }
        tick(15)
        await { screen.text(R.id.orderContactButton) == "Повторить заказ" }
        assertEquals("58 бонусов", screen.text(R.id.bonusesGained))
        screen.click(R.id.orderContactButton)
        // Repeating asks for confirmation in an AlertDialog; its positive button puts the order's
        // lines back into the backend's cart.
        confirm()
        await { cartLines().containsAll(listOf("Борщ" to 2, "Солянка" to 1)) }
        // The app then opens the cart with them (and no answer is left to arrive after the test).
        await { top() is CartDeliveryFragment && top().view?.withText("Солянка") != null }
    }

    @Test
    fun carArrivedIsSentOnceAndARemovedOrderShowsItsMessage() {
        // A "self_car" order gets no address or point from place, and the screen shows the
        // car-arrived button for it.
        val order = place("self_car", item(311, "Шаурма"))
        val screen = openOrder(order.id)
        await { screen.shown(R.id.btnSelfCarArrived) }
        screen.click(R.id.btnSelfCarArrived)
        // The count stays at 1 while the button goes disabled, so the message went out once.
        await { order.carArrivedMessages == 1 && !screen.find<Button>(R.id.btnSelfCarArrived).isEnabled }

        // This second launch replaces main; the order is marked removed before its screen opens.
        val removed = openOrder(place("delivery", item(312, "Суп")).apply { removed = true }.id)
        await { removed.shown(R.id.orderRemovedText) }
        assertFalse(removed.shown(R.id.orderMainScroll))
    }

    @Test
    fun cancelsWithAReasonAndMarksWhatIsMissing() {
        val order = place("delivery", item(321, "Плов"))
        val screen = openOrder(order.id)
        await { screen.shown(R.id.orderCancelButton) }
        screen.click(R.id.orderCancelButton)
        // The cancel dialog is a child fragment of the order screen under this tag; click has
        // idled the looper, so it is attached by now.
        val cancel = screen.childFragmentManager.findFragmentByTag("cancel_order")!!

        // Pressing cancel with no reason marks the reason field and sends nothing.
        cancel.click(R.id.cancelOrderButton)
        assertNotNull(cancel.find<RequiredTextInputLayout>(R.id.reasonLayout).error)
        cancel.click(R.id.reasonLayout)
        // Choosing the other reason makes a comment required, so the next press marks the
        // commentary field and the order stays uncancelled.
        cancel.click(R.id.otherReasonButton)
        cancel.click(R.id.cancelOrderButton)
        assertNotNull(cancel.find<RequiredTextInputLayout>(R.id.commentaryLayout).error)
        assertFalse(order.cancelled)

        cancel.find<RequiredTextInputLayout>(R.id.commentaryLayout).editText!!.setText("Не успеваю")
        cancel.click(R.id.cancelOrderButton)
        await { order.cancelled && screen.text(R.id.orderStatusText) == "Заказ отменён" }
        // The reason sent is the chosen reason's label and the comment, joined by a space.
        assertEquals("Другая причина Не успеваю", order.cancelReason)
        assertFalse(screen.shown(R.id.orderCancelButton))
    }

    @Test
    fun tipsTheCourierAndShowsItOnTheMapUntilItGoesSilent() {
        // steps = 2 advances the order twice, to where the map and the tips button show.
        val order = place("delivery", item(331, "Лапша"), steps = 2)
        val screen = openOrder(order.id)
        await { screen.shown(R.id.mapConstraint) }
        screen.click(R.id.orderTipsButton)
        // The tips SDK is configured with the kit's restaurant number, giving "partner-11".
        assertEquals("partner-$RESTAURANT", CloudTipsSDK.getInstance().lastConfiguration!!.tipsData.partnerId)
        screen.click(R.id.courierButton)
        // The courier button starts CourierPositionActivity; its intent is taken from the main
        // activity's shadow and main is paused before the courier activity is built from it.
        val intent = shadowOf(main.get()).nextStartedActivity
        main.pause()
        val map = courierMap(intent, order.id)
        val objects = (map.mapView as MapView).map.mapObjects
        await { objects.polylines.size == 2 }
        // The last placemark sits at the delivery point that place gives delivery orders (55.709,
        // 37.588).
        assertEquals(55.709, objects.placemarks.last().geometry.latitude, 1e-6)
        assertFalse(map.shown(R.id.courierStaleWarning))

        // The courier stops reporting now; moving the backend's clock offset by six minutes makes
        // that silence six minutes old, and the 30-second tick fires the map's polling, which then
        // shows the warning.
        order.courierSilentSince = orders.now()
        orders.clockOffsetMillis += 6 * 60_000
        tick(30)
        await { map.shown(R.id.courierStaleWarning) }
    }

    @Test
    fun courierMapOfAPickupOrderShowsItsRestaurant() {
        // A pickup order has no delivery point, so the map's only placemark is the restaurant's.
        val order = place("self", item(341, "Чебурек"), steps = 2)
        val map = courierMap(Intent(RuntimeEnvironment.getApplication(), CourierPositionActivity::class.java), order.id)
        val objects = (map.mapView as MapView).map.mapObjects
        await { objects.placemarks.size == 1 }
        assertEquals(55.7579, objects.placemarks[0].geometry.latitude, 1e-6)
        assertEquals("Ресторан", map.find<GoulashToolbar>(R.id.toolbarTitle).titleText)
    }

    private fun courierMap(intent: Intent, orderId: Int): CourierPositionFragment {
        // The returning user's session is set before the courier activity is built.
        returningUser()
        // The order number goes in as a string extra, and idle lets the fragment load before it is
        // looked up.
        val courier = Robolectric.buildActivity(CourierPositionActivity::class.java, intent.putExtra("ARG_ORDER_NUMBER", "$orderId")).setup()
        idle()
        return courier.get().supportFragmentManager.findFragmentById(R.id.container) as CourierPositionFragment
    }
}
