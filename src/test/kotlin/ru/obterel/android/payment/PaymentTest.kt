package ru.obterel.android.payment

import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.R
import ru.obterel.android.cart.CartApp.Companion.await
import ru.obterel.android.cart.CartApp.Companion.row
import ru.obterel.android.cart.CartApp.Companion.rows
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.activity.PaymentActivity
import ru.obterel.android.view.fragment.MainFragment

@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    private val pay = PaymentApp()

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
        val number = TestBackend.backend.state.sentOrders.single().number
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
