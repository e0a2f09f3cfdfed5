package ru.obterel.android.payment

import android.app.Activity
import android.view.ViewGroup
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
    private val state = TestBackend.backend.state
    private val placed = state.orders.all.toList()

    /** The backend outlives a test: what these orders left there goes, as the other tests expect. */
    @After
    fun clear() = with(state) {
        orders.all.retainAll(placed)
        payments.clear()
        cardPublicKey = null
    }

    @Test
    fun choosesCashWithChangeFromABanknote() = with(pay) {
        val screen = openCheckout()
        screen.click(R.id.paymentSelectionTitle)
        screen.dialog("cart_payment").find<RecyclerView>(R.id.recycler).row("Наличными").performClick()
        val change = screen.dialog("ru.goulash.sytyikorolCart.Change.Redesign")
        await { change.find<ViewGroup>(R.id.banknotes_container).childCount > 0 }
        val banknotes = change.find<ViewGroup>(R.id.banknotes_container)
        val options = (0 until banknotes.childCount).map { CartApp.texts(banknotes.getChildAt(it)).single() }
        banknotes.getChildAt(options.lastIndex).performClick()
        await { screen.text(R.id.paymentSelectionTitle) == "Наличными" && screen.text(R.id.paymentSelectionSubtitle).startsWith("Сдача с") }
        assertEquals(listOf(1, options.last().toInt()), listOf(pay.app.cart { TestBackend.backend.state.checkoutOf(this).paymentType }, pay.app.component.appCache().paymentChange))

        screen.click(R.id.paymentSelectionTitle)
        screen.dialog("cart_payment").find<RecyclerView>(R.id.recycler).row("Наличными").performClick()
        screen.dialog("ru.goulash.sytyikorolCart.Change.Redesign").click(R.id.skip_button)
        await { screen.text(R.id.paymentSelectionSubtitle) == "Без сдачи" }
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

        val card = screen.dialog("choose_card")
        fun error(til: Int) = card.find<TextInputLayout>(til).error?.toString()
        card.click(R.id.payButton)
        assertEquals("Введите номер карты", error(R.id.cardNumberTIL))
        card.find<EditText>(R.id.cardNumberET).setText("4111111111111112")
        card.click(R.id.payButton)
        assertEquals("Неверный номер карты", error(R.id.cardNumberTIL))
        card.find<EditText>(R.id.cardNumberET).setText("4111111111111111")
        card.click(R.id.payButton)
        assertEquals("Введите имя владельца", error(R.id.cardholderNameTIL))
        card.find<EditText>(R.id.cardholderNameET).setText("IVAN PETROV")
        card.find<EditText>(R.id.cardDateMonthYearET).setText("1320")
        card.click(R.id.payButton)
        assertEquals("Неверный срок действия", error(R.id.cardDateMonthYearTIL))
        card.find<EditText>(R.id.cardDateMonthYearET).setText("1299")
        assertEquals("12/99", card.find<EditText>(R.id.cardDateMonthYearET).text.toString())
        card.click(R.id.payButton)
        assertEquals("Введите CVV", error(R.id.cardCvvTIL))
        card.find<EditText>(R.id.cardCvvET).setText("123")

        card.click(R.id.payButton)
        await { state.orders.all.size > placed.size }
        val payment = state.payments[state.orders.all.last().id.toString()]!!
        assertEquals(listOf(PaymentType.Kind.ONLINE, false), listOf(payment.kind, payment.paid))
        assertTrue(payment.cryptogram!!.isNotEmpty())
        // The save switch is on: the card joins the customer's saved cards.
        assertEquals("•••• 1111", TestBackend.backend.state.users["session"]!!.cards.last().name)
        await { shadowOf(pay.app.activity).peekNextStartedActivityForResult()?.intent?.component?.className == PaymentActivity::class.java.name }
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
        await { banks.childCount == 3 }
        sbp.find<EditText>(R.id.search).setText(" вТб ")
        await { banks.rows() == listOf(listOf("ВТБ")) }
        sbp.find<EditText>(R.id.search).setText(" ")
        await { banks.childCount == 3 }
        banks.row("Сбербанк").performClick()

        val started = shadowOf(pay.app.activity).nextStartedActivityForResult
        assertEquals(PaymentActivity::class.java.name, started.intent.component!!.className)
        val number = state.orders.all.last().id.toString()
        assertTrue(started.intent.extras!!.keySet().any { started.intent.getStringExtra(it) == "bank100000000111://qr.nspk.ru/AS$number" })
        assertEquals(false, TestBackend.backend.state.payments[number]!!.paid)

        sbp.onActivityResult(PaymentActivity.requestCode, PaymentActivity.APP_NOT_FOUND, null)
        await { ShadowToast.getTextOfLatestToast() == "Приложение банка не найдено" }
        sbp.onActivityResult(PaymentActivity.requestCode, Activity.RESULT_CANCELED, null)
        await { ShadowToast.getTextOfLatestToast() == "Оплата не прошла" }
        sbp.onActivityResult(PaymentActivity.requestCode, Activity.RESULT_OK, null)
        await { pay.app.activity.supportFragmentManager.findFragmentById(R.id.container) is MainFragment }
        assertEquals("Сбербанк", pay.app.component.appCache().sbpInfo?.image)
    }
}
