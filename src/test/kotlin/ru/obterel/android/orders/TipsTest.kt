/*
 * Tests the tips screen and the tips receipt screen, both opened through the router after a
 * launcher start. The receipt helper places an order two steps on with a card tip, opens the
 * receipt screen, and moves the clock in 10 ms steps while counting the backend's receipt checks
 * until the wanted number has come. The receipt tests then vary how many polls the backend needs
 * before the receipt is ready.
 */
package ru.obterel.android.orders

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import request.TipsRequest
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.model.PaymentTypeModel
import ru.obterel.android.view.fragment.TipsReceiptFragment

class TipsTest : OrdersTest() {

    @Test
    fun paysTipsByCardAndOpensTheReceipt() {
        val order = place("delivery", item(501, "Пицца"), steps = 2)
        val screen = open(AppScreens.tipsScreen(order.id, listOf(PaymentTypeModel("card", "Картой онлайн"))))
        val amount = screen.find<EditText>(R.id.tipsInput)
        val pay = screen.find<Button>(R.id.payButton)
        await { screen.shown(R.id.paymentTypes) }
        // Zero and a non-number both leave the pay button disabled.
        for (text in listOf("0", "сто")) {
            amount.setText(text)
            assertFalse(pay.isEnabled)
        }
        amount.setText("150")
        // A valid amount paid by the card method yields one recorded tip of 150 by card and the
        // receipt screen.
        pay.performClick()
        await { top() is TipsReceiptFragment }
        assertEquals(150 to "card", order.tips.single().let { it.amount to it.paymentMethod })
    }

    private fun receipt(polls: Int): Pair<backend.OrdersState.ShopOrder, androidx.fragment.app.Fragment> {
        val order = place("delivery", item(502, "Роллы"), steps = 2)
        // The tip is in the backend before the screen opens, so the receipt has a tip to refer to.
        order.tips += TipsRequest(order.id, 100, null, "card")
        val screen = open(AppScreens.tipsReceiptScreen(order.id))
        // The screen puts its timer on the clock from the io thread, at a moment the test cannot
        // see: the clock moves on by the timer's first delay (10 ms) until the first poll comes.
        await { clock.advanceTimeBy(10, TimeUnit.MILLISECONDS); order.receiptChecks == 1 }
        // Each later poll comes 10 ms after the last; with polls = 3 the first check is 1, then it
        // = 0 and 1 wait for checks 2 and 3.
        repeat(polls - 1) {
            tick(10)
            await { order.receiptChecks == it + 2 }
        }
        return order to screen
    }

    @Test
    fun receiptIsPolledUntilReadyAndShared() {
        val (order, screen) = receipt(3)
        await { screen.shown(R.id.content) }
        screen.click(R.id.shareButton)
        // Sharing opens a chooser; the intent it wraps carries the receipt link as its text.
        val shared = shadowOf(main.get()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("receipts/tips-${order.id}"))
    }

    @Test
    fun receiptIsNoLongerAskedForOnceTheScreenIsLeft() {
        orders.tipsReceiptPolls = 1
        val (order, screen) = receipt(1)
        screen.click(R.id.back)
        // Had the left screen kept polling, this tick would add a check; the count of 2 below
        // shows only the reopened screen's check came.
        tick(10)
        // opened again, the screen takes the ready receipt with the next check
        val again = navigate(AppScreens.tipsReceiptScreen(order.id))
        await { clock.advanceTimeBy(10, TimeUnit.MILLISECONDS); again.shown(R.id.content) }
        assertEquals(2, order.receiptChecks)
    }

    @Test
    fun receiptTimesOutAfterTooManyRetries() {
        orders.tipsReceiptPolls = 100
        // Thirteen checks against a backend that needs 100 bring the screen to its timeout.
        val (_, screen) = receipt(13)
        await { screen.shown(R.id.timeoutText) }
        assertFalse(screen.shown(R.id.content))
    }
}
