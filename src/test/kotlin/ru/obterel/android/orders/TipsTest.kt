package ru.obterel.android.orders

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.model.PaymentTypeModel
import ru.obterel.android.orders.OrdersKit.await
import ru.obterel.android.orders.OrdersKit.find
import ru.obterel.android.orders.OrdersKit.item
import ru.obterel.android.orders.OrdersKit.orders
import ru.obterel.android.orders.OrdersKit.shown
import ru.obterel.android.view.fragment.TipsReceiptFragment

@RunWith(RobolectricTestRunner::class)
class TipsTest {

    @Before
    fun setUp() = OrdersKit.setUp()

    @After
    fun tearDown() = OrdersKit.tearDown()

    private fun courierOrder() = OrdersKit.place("delivery", item(501, "Пицца")).also { order -> repeat(2) { orders.advance(order) } }

    private val types = listOf(PaymentTypeModel("card", "Картой онлайн"), PaymentTypeModel("google_pay", "Google Pay", "merchant", "gateway"))

    @Test
    fun paysTipsByCardAndOpensTheReceipt() {
        val order = courierOrder()
        val screen = OrdersKit.open(AppScreens.tipsScreen(order.id, types))
        val amount = screen.find<EditText>(R.id.tipsInput)
        val pay = screen.find<Button>(R.id.payButton)
        await { screen.shown(R.id.paymentTypes) }
        amount.setText("0")
        assertFalse(pay.isEnabled)
        amount.setText("сто")
        assertFalse(pay.isEnabled)
        amount.setText("150")
        assertTrue(pay.isEnabled)

        pay.performClick()
        await { OrdersKit.top() is TipsReceiptFragment }
        assertEquals(150, order.tips.single().amount)
        assertEquals("card", order.tips.single().paymentMethod)
    }

    @Test
    fun receiptIsPolledUntilReadyAndShared() {
        val order = courierOrder()
        order.tips += request.TipsRequest(order.id, 100, null, "card")
        val screen = OrdersKit.open(AppScreens.tipsReceiptScreen(order.id))
        OrdersKit.tick(1)
        await { order.receiptChecks == 1 }
        repeat(2) {
            OrdersKit.tick(10)
            await { order.receiptChecks == it + 2 }
        }
        await { screen.shown(R.id.content) }
        screen.find<Button>(R.id.shareButton).performClick()
        val shared = shadowOf(OrdersKit.main.get()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("receipts/tips-${order.id}"))
    }

    @Test
    fun receiptTimesOutAfterTooManyRetries() {
        val order = courierOrder()
        order.tips += request.TipsRequest(order.id, 100, null, "card")
        orders.tipsReceiptPolls = 100
        val screen = OrdersKit.open(AppScreens.tipsReceiptScreen(order.id))
        OrdersKit.tick(1)
        await { order.receiptChecks == 1 }
        repeat(12) {
            OrdersKit.tick(10)
            await { order.receiptChecks == it + 2 }
        }
        await { screen.shown(R.id.timeoutText) }
        assertFalse(screen.shown(R.id.content))
    }
}
