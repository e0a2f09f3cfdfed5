package ru.obterel.android.orders

import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import com.yandex.mapkit.mapview.MapView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.obterel.android.CourierPositionActivity
import ru.obterel.android.R
import ru.obterel.android.feature.order.current.dialog.cancel.CancelOrderDialog
import ru.obterel.android.orders.OrdersKit.answer
import ru.obterel.android.orders.OrdersKit.await
import ru.obterel.android.orders.OrdersKit.cartLines
import ru.obterel.android.orders.OrdersKit.find
import ru.obterel.android.orders.OrdersKit.item
import ru.obterel.android.orders.OrdersKit.orders
import ru.obterel.android.orders.OrdersKit.shown
import ru.obterel.android.orders.OrdersKit.text
import ru.obterel.android.view.component.design_system.GoulashToolbar
import ru.obterel.android.view.component.design_system.RequiredTextInputLayout
import ru.obterel.android.view.fragment.CourierPositionFragment

@RunWith(RobolectricTestRunner::class)
class OrderScreenTest {

    @Before
    fun setUp() = OrdersKit.setUp()

    @After
    fun tearDown() = OrdersKit.tearDown()

    @Test
    fun followsTheOrderEvery15SecondsAndRepeatsItWhenDelivered() {
        val order = OrdersKit.place("delivery", item(301, "Борщ", 2, 290f), item(302, "Пельмени", 1, 390f))
        val screen = OrdersKit.openOrder(order.id)
        await { screen.text(R.id.orderStatusText) == "Заказ принят" }
        assertEquals("Заказ №${order.id}", screen.find<GoulashToolbar>(R.id.toolbarOrderLayout).titleText)
        assertEquals(4, screen.find<LinearLayout>(R.id.orderStatusesProgress).childCount)
        assertEquals("Ленинский проспект, 30", screen.text(R.id.orderAddress))
        assertEquals("970", screen.text(R.id.productsPrice))
        assertEquals("199", screen.text(R.id.paidDeliveryPrice))
        assertEquals("1 169", screen.text(R.id.totalPrice))
        assertTrue(screen.shown(R.id.orderContactButton))

        orders.advance(order)
        OrdersKit.tick(15)
        await { screen.text(R.id.orderStatusText) == "Готовим" }

        orders.advance(order)
        orders.advance(order)
        OrdersKit.tick(15)
        await { screen.text(R.id.orderContactButton) == "Повторить заказ" }
        assertEquals("58 бонусов", screen.text(R.id.bonusesGained))
        screen.find<Button>(R.id.orderContactButton).performClick()
        OrdersKit.idle()
        answer()
        await { ("Борщ" to 2) in cartLines() && ("Пельмени" to 1) in cartLines() }
    }

    @Test
    fun carArrivedIsSentOnceAndARemovedOrderShowsItsMessage() {
        val order = OrdersKit.place("self_car", item(311, "Шаурма"))
        val screen = OrdersKit.openOrder(order.id)
        await { screen.shown(R.id.btnSelfCarArrived) }
        screen.find<Button>(R.id.btnSelfCarArrived).performClick()
        await { order.carArrivedMessages == 1 && !screen.find<Button>(R.id.btnSelfCarArrived).isEnabled }

        val removed = OrdersKit.place("delivery", item(312, "Суп")).apply { removed = true }
        val removedScreen = OrdersKit.openOrder(removed.id)
        await { removedScreen.shown(R.id.orderRemovedText) }
        assertFalse(removedScreen.shown(R.id.orderMainScroll))
    }

    @Test
    fun cancelsWithAReasonAndMarksWhatIsMissing() {
        val order = OrdersKit.place("delivery", item(321, "Плов"))
        val screen = OrdersKit.openOrder(order.id)
        await { screen.shown(R.id.orderCancelButton) }
        screen.find<Button>(R.id.orderCancelButton).performClick()
        OrdersKit.idle()
        val dialog = screen.childFragmentManager.findFragmentByTag("cancel_order") as CancelOrderDialog
        val reason = dialog.find<RequiredTextInputLayout>(R.id.reasonLayout)
        val comment = dialog.find<RequiredTextInputLayout>(R.id.commentaryLayout)
        val submit = dialog.find<Button>(R.id.cancelOrderButton)

        submit.performClick()
        assertNotNull(reason.error)
        reason.performClick()
        dialog.find<RadioButton>(R.id.otherReasonButton).performClick()
        submit.performClick()
        assertNotNull(comment.error)
        assertFalse(order.cancelled)

        comment.editText!!.setText("Не успеваю")
        submit.performClick()
        await { order.cancelled && screen.text(R.id.orderStatusText) == "Заказ отменён" }
        assertEquals("Другая причина Не успеваю", order.cancelReason)
        assertFalse(screen.shown(R.id.orderCancelButton))
    }

    @Test
    fun showsTheCourierOnTheMapUntilItGoesSilent() {
        val order = OrdersKit.place("delivery", item(331, "Лапша"))
        repeat(2) { orders.advance(order) }
        val screen = OrdersKit.openOrder(order.id)
        await { screen.shown(R.id.mapConstraint) }
        screen.find<Button>(R.id.courierButton).performClick()
        val intent = shadowOf(OrdersKit.main.get()).nextStartedActivity
        OrdersKit.main.pause()

        val courier = Robolectric.buildActivity(CourierPositionActivity::class.java, intent).setup()
        OrdersKit.idle()
        val map = courier.get().supportFragmentManager.findFragmentById(R.id.container) as CourierPositionFragment
        val objects = (map.mapView as MapView).map.mapObjects
        await { objects.polylines.size == 2 }
        assertEquals(55.709, objects.placemarks.last().geometry.latitude, 1e-6)
        assertFalse(map.shown(R.id.courierStaleWarning))

        order.courierSilentSince = orders.now()
        orders.clockOffsetMillis += 6 * 60_000
        OrdersKit.tick(30)
        await { map.shown(R.id.courierStaleWarning) }
    }

    @Test
    fun pickupOrderShowsItsRestaurantOnTheCourierMap() {
        val order = OrdersKit.place("self", item(341, "Чебурек"))
        repeat(2) { orders.advance(order) }
        val courier = Robolectric.buildActivity(
            CourierPositionActivity::class.java,
            android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), CourierPositionActivity::class.java)
                .putExtra("ARG_ORDER_NUMBER", order.id.toString())
        ).setup()
        OrdersKit.idle()
        val map = courier.get().supportFragmentManager.findFragmentById(R.id.container) as CourierPositionFragment
        val objects = (map.mapView as MapView).map.mapObjects
        await { objects.placemarks.size == 1 }
        assertEquals(55.764, objects.placemarks[0].geometry.latitude, 1e-6)
        assertEquals("Ресторан", map.find<GoulashToolbar>(R.id.toolbarTitle).titleText)
    }
}
