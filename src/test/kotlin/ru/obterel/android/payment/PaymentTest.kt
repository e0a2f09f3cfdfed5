/*
 * Runs checkout payments end to end against TestBackend: cash with change, a saved card, a new
 * card and SBP. Each test reaches the confirmation screen through PaymentApp.openCheckout, picks a
 * method in the cart_payment dialog and submits. It then checks the order and payment records in
 * the backend and the screen the app lands on. Orders placed, payment records and the card key are
 * removed after each test.
 */
package ru.obterel.android.payment

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import backend.ShopState
import model.UserInfo
import utils.PriceFormatter
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import model.PaymentType
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.R
import ru.obterel.android.cart.CartApp
import ru.obterel.android.cart.CartApp.Companion.await
import ru.obterel.android.cart.CartApp.Companion.row
import ru.obterel.android.cart.CartApp.Companion.rows
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.activity.PaymentActivity
import ru.obterel.android.view.fragment.MainFragment

@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    private val pay = PaymentApp()
    /**
     * Read once; the same backend state serves every test.
     */
    private val state = TestBackend.backend.state
    /**
     * The orders present before the test, which clear keeps.
     */
    private val placed = state.orders.all.toList()

    /** The backend outlives a test: what these orders left there goes, as the other tests expect. */
    @After
    fun clear() = with(state) {
        orders.all.retainAll(placed)
        payments.clear()
        cardPublicKey = null
    }

    @Test
    fun sendsACashOrderWithChangeFromABanknoteOfItsTotal() = with(pay) {
        val screen = openCheckout()
        // The profile's compensation, applied on opening, is off the total shown as off the one charged.
        await { app.cart { compensations.isNotEmpty() } }
        // The bonuses' answer, sent alongside, may come last with the cart before the compensation: the cart is fetched anew.
        app.component.cartRepository().getCart().blockingGet()
        // The expected total is the backend cart's own, formatted as the app formats prices.
        val total = PriceFormatter.formatPrice(app.cart { toCart(state).totalPrice })
        await { screen.text(R.id.totalPrice) == total && screen.text(R.id.cartPayByCompensation) == "За опоздание — 150 ₽" }

        screen.click(R.id.paymentSelectionTitle)
        screen.dialog("cart_payment").find<RecyclerView>(R.id.recycler).row("Наличными").performClick()
        // The first cash choice skips change, which shows as "Без сдачи".
        screen.dialog("ru.goulash.sytyikorolCart.Change.Redesign").click(R.id.skip_button)
        await { screen.text(R.id.paymentSelectionSubtitle) == "Без сдачи" }

        screen.click(R.id.paymentSelectionTitle)
        screen.dialog("cart_payment").find<RecyclerView>(R.id.recycler).row("Наличными").performClick()
        val change = screen.dialog("ru.goulash.sytyikorolCart.Change.Redesign")
        // The banknotes fill in asynchronously.
        await { change.find<ViewGroup>(R.id.banknotes_container).childCount > 0 }
        // The change dialog shows the same total as the checkout.
        assertEquals(total, change.text(R.id.amount_text))
        val banknotes = change.find<ViewGroup>(R.id.banknotes_container)
        // The last banknote's only text is its value; it becomes both the subtitle and the
        // checkout's change.
        val banknote = CartApp.texts(banknotes.getChildAt(banknotes.childCount - 1)).single().toInt()
        banknotes.getChildAt(banknotes.childCount - 1).performClick()
        await { screen.text(R.id.paymentSelectionSubtitle) == "Сдача с ${PriceFormatter.formatPrice(banknote)}" }
        await { app.cart { state.checkoutOf(this).change } == banknote }

        screen.click(R.id.submitButton)
        // Under the backend's lock, as cart/send places the order and then fills it in.
        await { synchronized(state) { state.orders.all.size > placed.size } }
        val order = state.orders.all.last()
        // The order records payment type 1, the banknote as change and the total shown at
        // checkout.
        assertEquals(listOf(1, banknote, total), listOf(order.paymentType, order.change, PriceFormatter.formatPrice(order.total!!)))
        await { app.orderScreen()?.view?.findViewById<TextView>(R.id.totalPrice)?.text?.toString() == PriceFormatter.format(order.total!!) }
    }

    @Test
    fun paysWithASavedCard() = with(pay) {
        // Card payments use the public key set here; the user with saved card 77 is in place
        // before openCheckout, whose getOrPut keeps it.
        state.cardPublicKey = "pk_test"
        synchronized(state) { state.users["session"] = ShopState.User(cards = mutableListOf(UserInfo.Card(77, "•••• 7732", UserInfo.CardType.VISA, true))) }
        val screen = openCheckout()
        screen.click(R.id.paymentSelectionTitle)
        screen.dialog("cart_payment").find<RecyclerView>(R.id.recycler).row("•••• 7732").performClick()
        // The title joins the card type and the masked number.
        await { screen.text(R.id.paymentSelectionTitle) == "VISA •••• 7732" }
        // The checkout records payment type 2 with the card's id.
        assertEquals(listOf(2, 77), app.cart { state.checkoutOf(this).let { listOf(it.paymentType, it.cardId) } })
        screen.find<EditText>(R.id.emailET).setText("ivan@example.ru")

        // The saved card is charged: no new card is asked for, the order is made.
        screen.click(R.id.submitButton)
        await { synchronized(state) { state.orders.all.size > placed.size } }
        // The placed order carries the same type and card.
        assertEquals(listOf(2, 77), state.orders.all.last().let { listOf(it.paymentType, it.cardId) })
        await { app.orderScreen()?.view?.findViewById<TextView>(R.id.orderStatusText)?.text?.toString() == "Заказ принят" }
    }

    @Test
    fun paysWithANewCardAfterItsFieldsAreRight() = with(pay) {
        TestBackend.backend.state.cardPublicKey = "pk_test"
        val screen = openCheckout()
        screen.click(R.id.paymentSelectionTitle)
        screen.dialog("cart_payment").find<RecyclerView>(R.id.recycler).row("Картой онлайн").performClick()
        await { screen.text(R.id.paymentSelectionTitle) == "Картой онлайн" }
        screen.find<EditText>(R.id.emailET).setText("ivan@example.ru")
        screen.click(R.id.submitButton)

        // After submitting, the new card is asked for in the choose_card dialog.
        val card = screen.dialog("choose_card")
        fun error(til: Int) = card.find<TextInputLayout>(til).error?.toString()
        // Each press reports only the first wrong field, in order: number, name, expiry, CVV.
        card.click(R.id.payButton)
        assertEquals("Введите номер карты", error(R.id.cardNumberTIL))
        // This number differs from the accepted one only in its last digit, and is refused.
        card.find<EditText>(R.id.cardNumberET).setText("4111111111111112")
        card.click(R.id.payButton)
        assertEquals("Неверный номер карты", error(R.id.cardNumberTIL))
        card.find<EditText>(R.id.cardNumberET).setText("4111111111111111")
        card.click(R.id.payButton)
        assertEquals("Введите имя владельца", error(R.id.cardholderNameTIL))
        card.find<EditText>(R.id.cardholderNameET).setText("IVAN PETROV")
        // Month 13 is out of range, so the expiry is refused.
        card.find<EditText>(R.id.cardDateMonthYearET).setText("1320")
        card.click(R.id.payButton)
        assertEquals("Неверный срок действия", error(R.id.cardDateMonthYearTIL))
        card.find<EditText>(R.id.cardDateMonthYearET).setText("1299")
        // The field puts in the slash as the digits are typed.
        assertEquals("12/99", card.find<EditText>(R.id.cardDateMonthYearET).text.toString())
        card.click(R.id.payButton)
        assertEquals("Введите CVV", error(R.id.cardCvvTIL))
        card.find<EditText>(R.id.cardCvvET).setText("123")

        card.click(R.id.payButton)
        await { synchronized(state) { state.orders.all.size > placed.size } }
        // The payment record is keyed by the order's id as a string; it is online and unpaid until
        // the payment page reports.
        val payment = state.payments[state.orders.all.last().id.toString()]!!
        assertEquals(listOf(PaymentType.Kind.ONLINE, false), listOf(payment.kind, payment.paid))
        // The card data reaches the backend as a non-empty cryptogram.
        assertTrue(payment.cryptogram!!.isNotEmpty())
        // The save switch is on: the card joins the customer's saved cards.
        assertEquals("•••• 1111", TestBackend.backend.state.users["session"]!!.cards.last().name)
        // The charge goes on in PaymentActivity, started for a result.
        await { shadowOf(pay.app.activity).peekNextStartedActivityForResult()?.intent?.component?.className == PaymentActivity::class.java.name }

        // The payment page, over the app, reports success; the emptied cart arrives before the app is back.
        app.controller.pause().stop()
        // The result reaches the screen while the app is stopped.
        screen.onActivityResult(PaymentActivity.requestCode, Activity.RESULT_OK, null)
        await { app.component.cartRepository().lastCart?.items?.isEmpty() == true }
        // One more pass of triggering timers and idling, with nothing to wait for.
        await { true }
        app.controller.start().resume()
        await { app.orderScreen()?.view?.findViewById<TextView>(R.id.orderStatusText)?.text?.toString() == "Заказ принят" }
        await { true }
        // The order screen is still attached after the app came back.
        assertTrue(app.orderScreen()!!.isAdded)
    }

    @Test
    fun paysBySbpInTheChosenBanksApp() = with(pay) {
        val screen = openCheckout()
        screen.click(R.id.paymentSelectionTitle)
        screen.dialog("cart_payment").find<RecyclerView>(R.id.recycler).row("СБП").performClick()
        await { screen.text(R.id.paymentSelectionTitle) == "СБП" }
        screen.find<EditText>(R.id.emailET).setText("ivan@example.ru")
        screen.click(R.id.submitButton)

        val sbp = screen.dialog("ru.goulash.sytyikorol_sbp_payment_dialog")
        val banks = sbp.find<RecyclerView>(R.id.recycler)
        // The bank list holds three banks.
        await { banks.childCount == 3 }
        // The search trims spaces and ignores case: " вТб " leaves ВТБ alone, and a lone space
        // brings all three back.
        sbp.find<EditText>(R.id.search).setText(" вТб ")
        await { banks.rows() == listOf(listOf("ВТБ")) }
        sbp.find<EditText>(R.id.search).setText(" ")
        await { banks.childCount == 3 }
        banks.row("Сбербанк").performClick()

        // Choosing a bank starts PaymentActivity for a result at once.
        val started = shadowOf(pay.app.activity).nextStartedActivityForResult
        assertEquals(PaymentActivity::class.java.name, started.intent.component!!.className)
        val number = state.orders.all.last().id.toString()
        // One of its extras holds the bank's link, ending with the order number.
        assertTrue(started.intent.extras!!.keySet().any { started.intent.getStringExtra(it) == "bank100000000111://qr.nspk.ru/AS$number" })
        // The payment stays unpaid until PaymentActivity answers.
        assertEquals(false, TestBackend.backend.state.payments[number]!!.paid)

        // Results are fed to the SBP dialog in turn: no bank app, then cancelled, each with its
        // toast, then success, which leads back to the main screen.
        sbp.onActivityResult(PaymentActivity.requestCode, PaymentActivity.APP_NOT_FOUND, null)
        await { ShadowToast.getTextOfLatestToast() == "Приложение банка не найдено" }
        sbp.onActivityResult(PaymentActivity.requestCode, Activity.RESULT_CANCELED, null)
        await { ShadowToast.getTextOfLatestToast() == "Оплата не прошла" }
        sbp.onActivityResult(PaymentActivity.requestCode, Activity.RESULT_OK, null)
        await { pay.app.activity.supportFragmentManager.findFragmentById(R.id.container) is MainFragment }
        // The chosen bank's name is kept in the cache's sbpInfo.
        assertEquals("Сбербанк", pay.app.component.appCache().sbpInfo?.image)
    }
}
