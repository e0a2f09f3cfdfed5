/*
 * Checks the ways a payment comes back to the app: Google Pay's result delivered to the activity,
 * and payment return links opening the app. Orders existing when the test instance is built are
 * remembered, and clear removes any placed since and turns Google Pay readiness off again, as the
 * backend and that flag outlive a test.
 */
package ru.obterel.android.payment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backend.OrdersState
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentsClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.MainActivity
import ru.obterel.android.R
import ru.obterel.android.cart.CartApp.Companion.await
import ru.obterel.android.cart.CartApp.Companion.row
import ru.obterel.android.cart.CartApp.Companion.rows
import ru.obterel.android.feature.order.current.OrderFragmentRemake
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.testing.returningUser
import ru.obterel.android.view.fragment.MainFragment

@RunWith(RobolectricTestRunner::class)
class PaymentReturnsTest {

    private val pay = PaymentApp()
    private val state get() = TestBackend.backend.state
    /**
     * Taken when the test instance is built, before the test places anything.
     */
    private val orders = state.orders.all.toList()

    @After
    fun clear() {
        PaymentsClient.readyToPay = false
        state.orders.all.retainAll(orders)
    }

    @Test
    fun googlePayIsOfferedOnceReadyAndItsResultReachesTheCheckout() = with(pay) {
        val screen = openCheckout()
        screen.click(R.id.paymentSelectionTitle)
        val methods = screen.dialog("cart_payment").find<RecyclerView>(R.id.recycler)
        await { methods.rows().isNotEmpty() }
        // Readiness is off, so the payment list has no Google Pay row.
        assertTrue(methods.rows().none { "Google Pay" in it })
        (screen.dialog("cart_payment") as DialogFragment).dialog!!.cancel()
        // Waiting for the dialog to go lets the next click open a new one under the same tag.
        await { screen.childFragmentManager.findFragmentByTag("cart_payment") == null }

        PaymentsClient.readyToPay = true
        screen.click(R.id.paymentSelectionTitle)
        screen.dialog("cart_payment").find<RecyclerView>(R.id.recycler).row("Google Pay").performClick()
        await { screen.text(R.id.paymentSelectionTitle) == "Google Pay" }
        screen.find<EditText>(R.id.emailET).setText("ivan@example.ru")
        // The count before submitting tells whether the failed attempt placed an order.
        val sent = state.orders.all.size

        // Ordering opens Google Pay's sheet, which answers the activity under request code 42:
        // not paid, then paid.
        screen.click(R.id.submitButton)
        await { ShadowToast.getTextOfLatestToast() == "Оплата не прошла" }
        // A result that is not paid leaves the orders as they were.
        assertEquals(sent, state.orders.all.size)

        val token = """{"paymentMethodData": {"tokenizationData": {"token": "gpay-token"}}}"""
        // A successful result hands over the token inside the tokenizationData JSON under
        // PaymentData.EXTRA.
        shadowOf(app.activity).callOnActivityResult(42, Activity.RESULT_OK, Intent().putExtra(PaymentData.EXTRA, token))
        // Under the backend's lock, as cart/send places the order and then fills it in.
        await { synchronized(state) { state.orders.all.size > sent } }
        assertEquals(3, state.orders.all.last().paymentType)
        // After ordering, the app goes back to the main screen.
        await { app.activity.supportFragmentManager.findFragmentById(R.id.container) is MainFragment }
    }

    @Test
    fun paymentReturnLinksShowTheOrderUnderWay() {
        TestBackend.backend
        returningUser()
        // An order of the returning customer, still at its first status, for the links to show.
        state.orders.place("delivery", 11, "Ленинский проспект, 30", OrdersState.Point(55.709, 37.588), listOf(OrdersState.Item(201, "Борщ", 1, 290f))).customer = "returning"
        val launcher = pay.app.app.packageManager.getLaunchIntentForPackage(pay.app.app.packageName)!!
        // Both the 3DS result link and the payment result link lead to this customer's order.
        for (link in listOf("https://shop.example/api/cart/payment3dsresult?success=1", "https://shop.example/paymentResult?id=3")) {
            // Each link starts a fresh MainActivity from the launcher intent with the link as its
            // data.
            val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(launcher).setData(Uri.parse(link))).setup().get()
            val order = {
                (activity.supportFragmentManager.findFragmentById(R.id.container) as? MainFragment)
                    ?.childFragmentManager?.findFragmentById(R.id.main_container) as? OrderFragmentRemake
            }
            await { order()?.view?.findViewById<TextView>(R.id.orderStatusText)?.text?.toString() == "Заказ принят" }
        }
    }
}
