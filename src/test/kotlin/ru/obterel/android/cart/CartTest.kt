package ru.obterel.android.cart

import android.content.DialogInterface
import android.graphics.BlendModeColorFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.obterel.android.R
import ru.obterel.android.cart.CartApp.Companion.row
import ru.obterel.android.cart.CartApp.Companion.rows
import ru.obterel.android.cart.CartApp.Companion.texts
import ru.obterel.android.feature.cart.delivery.dialog.promoevent.PromoEventDialog
import ru.obterel.android.cart.CartApp.Companion.await
import ru.obterel.android.view.dialog.CartAdditionalDialog
import ru.obterel.android.view.dialog.CartItemDialog
import ru.obterel.android.view.dialog.CompensationDialog
import ru.obterel.android.testing.TestBackend
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.children
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.view.fragment.CartDeliveryFragment

@RunWith(RobolectricTestRunner::class)
class CartTest {

    private val app = CartApp()

    private fun CartDeliveryFragment.view(id: Int): View = requireView().findViewById(id)

    private fun CartDeliveryFragment.text(id: Int) = (view(id) as TextView).text.toString()

    private fun shows(text: String) = texts(app.activity.window.decorView).any { it.contains(text) }


    private fun CartDeliveryFragment.promoDialog(): PromoEventDialog {
        await { childFragmentManager.findFragmentByTag("PromoEventDialog")?.view != null }
        return childFragmentManager.findFragmentByTag("PromoEventDialog") as PromoEventDialog
    }

    /** The gift list's rows of the promo event dialog, by title. */
    private fun PromoEventDialog.gift(title: String): View {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        await { (0 until list.childCount).any { texts(list.getChildAt(it)).contains(title) } }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(title) }
    }

    private fun enterPromo(screen: CartDeliveryFragment, code: String) {
        screen.view(R.id.startPromoHint).performClick()
        screen.requireView().findViewById<EditText>(R.id.promoET).setText(code)
    }

    @Test
    fun showsTheLinesAndChangesTheirQuantities() {
        app.put(102, 2)
        app.put(101, 1, listOf(1002))
        var screen = app.openByPush()
        val shown = rows(screen.requireView())
        assertTrue(shown.any { it.containsAll(listOf("Пепперони", "520 ₽", "590 ₽", "2")) })
        assertTrue(shown.any { it.containsAll(listOf("Маргарита", "+ 35 см", "600 ₽")) })
        assertEquals("1 740", screen.text(R.id.totalSum))

        row(screen.requireView(), "Пепперони").findViewById<View>(R.id.addButton).performClick()
        await { app.cart { lines.first { it.productId == 102 }.count } == 3 }
        row(screen.requireView(), "Маргарита").findViewById<View>(R.id.removeButton).performClick()
        await { app.cart { lines.none { it.productId == 101 } } && rows(screen.requireView()).size == 1 }

        screen = app.reopen()
        val recommended = screen.view(R.id.recommendedRecycler) as RecyclerView
        await { recommended.adapter?.itemCount == 2 && recommended.childCount > 0 }
        val borscht = recommended.getChildAt(0)
        assertTrue(texts(borscht).contains("Борщ"))
        borscht.findViewById<View>(R.id.counter_price).performClick()
        await { app.cart { lines.any { it.productId == 201 } } }
        borscht.findViewById<View>(R.id.cardContainer).performClick()
        screen.childFragmentManager.executePendingTransactions()
        assertEquals(201, screen.childFragmentManager.fragments.filterIsInstance<CartItemDialog>().single().productId)
    }

    @Test
    fun anEmptiedCartShowsItsEmptyStateAndNoCheckout() {
        app.put(201, 1)
        val screen = app.openByPush()
        val root = screen.requireView()
        row(root, "Борщ").findViewById<View>(R.id.removeButton).performClick()
        await { root.findViewById<View>(R.id.emptyState).visibility == View.VISIBLE }
        assertFalse(root.findViewById<View>(R.id.checkoutButton).isEnabled)
        assertTrue(app.cart { lines.isEmpty() })
    }

    @Test
    fun appliesAPromoCode() {
        app.put(102, 2)
        val screen = app.openByPush()
        assertEquals("1 240", screen.text(R.id.totalSum))

        enterPromo(screen, "")
        assertFalse(screen.view(R.id.applyBtn).isEnabled)

        enterPromo(screen, "NOPE")
        screen.view(R.id.applyBtn).performClick()
        await { shows("Промокод NOPE не найден") }
        val danger = ContextCompat.getColor(app.app, R.color.danger_text)
        assertEquals(danger, (screen.view(R.id.promoInput).background.colorFilter as BlendModeColorFilter).color)

        enterPromo(screen, "SALE10")
        screen.view(R.id.applyBtn).performClick()
        await { screen.text(R.id.totalSum) == "1 136" }
        await { shows("Промокод применён") }
        assertEquals("SALE10", app.cart { promoCode })
    }

    @Test
    fun choosesAGiftAndTogglesItsPromoEvent() {
        app.put(102, 2)
        val screen = app.openByPush()
        val strip = screen.view(R.id.promoRecycler) as RecyclerView
        await { strip.childCount > 0 }
        val dessert = { (0 until strip.childCount).map { strip.getChildAt(it) }.first { texts(it).contains("Десерт в подарок") } }

        dessert().performClick()
        var dialog = screen.promoDialog()
        dialog.gift("Тирамису").performClick()
        dialog.requireView().findViewById<View>(R.id.btnAction).performClick()
        await { app.cart { gifts["DESSERT"] } == mapOf(501 to 0, 502 to 1) && !dialog.isAdded }

        dessert().performClick()
        await { screen.childFragmentManager.findFragmentByTag("PromoEventDialog") !== dialog }
        dialog = screen.promoDialog()
        dialog.requireView().findViewById<View>(R.id.btnSelect).performClick()
        await { app.cart { "DESSERT" in activeEvents } }
    }

    @Test
    fun keepsGiftsWithinTheirLimitsAndAsksForThemAtCheckout() {
        app.put(102, 2)
        val screen = app.openByPush()
        val recorded = app.recordNavigation()
        enterPromo(screen, "GIFTS")
        screen.view(R.id.applyBtn).performClick()
        val dialog = screen.promoDialog()
        dialog.dismiss()
        screen.view(R.id.checkoutButton).performClick()
        await { shows("Выберите подарки") }
        assertTrue(recorded.isEmpty())

        val strip = screen.view(R.id.promoRecycler) as RecyclerView
        await { (0 until strip.childCount).any { texts(strip.getChildAt(it)).contains("Три подарка") } }
        (0 until strip.childCount).map { strip.getChildAt(it) }.first { texts(it).contains("Три подарка") }.performClick()
        await { screen.childFragmentManager.findFragmentByTag("PromoEventDialog") !== dialog }
        val reopened = screen.promoDialog()
        val plus = { title: String -> reopened.gift(title).findViewById<View>(R.id.incrementButton) }
        plus("Салат").performClick()
        await { !plus("Салат").isEnabled }
        plus("Морс").performClick()
        await { reopened.gift("Морс").findViewById<TextView>(R.id.quantityText).text == "1" }
        plus("Морс").performClick()
        await { !plus("Морс").isEnabled && !plus("Пирожок").isEnabled }
        reopened.requireView().findViewById<View>(R.id.btnAction).performClick()
        await { app.cart { gifts["GIFTS"] } == mapOf(511 to 2, 512 to 0, 513 to 1) }
    }

    @Test
    fun savesAdditionalProducts() {
        app.put(102, 2)
        val screen = app.openByPush()
        assertTrue(texts(screen.view(R.id.additionalCard)).containsAll(listOf("Приборы 0", "Соусы 0")))
        screen.view(R.id.additionalCard).performClick()
        screen.childFragmentManager.executePendingTransactions()
        val dialog = screen.childFragmentManager.findFragmentByTag("dialogAdditionalCart") as CartAdditionalDialog
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView)
        await { list.childCount == 4 }
        val item = { title: String -> (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(title) } }

        item("Палочки").findViewById<View>(R.id.minusButton).performClick()
        await { texts(item("Палочки")).contains("0") }
        repeat(2) { item("Соевый соус").findViewById<View>(R.id.plusButton).performClick() }
        await { texts(item("Соевый соус")).contains("2") }
        dialog.requireView().findViewById<View>(R.id.clearButton).performClick()
        await { app.cart { additional[911] } == 2 && !dialog.isAdded }
        assertEquals(0, app.cart { additional[901] })
        await { screen.text(R.id.additionalSum) == "Приборы и соусы: 60" }
    }

    @Test
    fun clearsTheCartOnlyWhenConfirmed() {
        app.put(102, 2)
        val screen = app.openByPush()
        val answer = { button: Int ->
            screen.view(R.id.title_action).performClick()
            await { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(button).performClick()
        }
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, app.cart { lines.size })
        answer(DialogInterface.BUTTON_POSITIVE)
        await { app.cart { lines.isEmpty() } }
    }

    @Test
    fun startsTheCheckoutOnlyFromTheMinimumOrder() {
        app.put(201, 1)
        val screen = app.openByPush()
        val recorded = app.recordNavigation()
        screen.view(R.id.checkoutButton).performClick()
        await { shows("До минимальной суммы заказа не хватает 480") }
        assertTrue(recorded.isEmpty())

        repeat(2) {
            row(screen.requireView(), "Борщ").findViewById<View>(R.id.addButton).performClick()
            await { texts(row(screen.requireView(), "Борщ")).contains("${2 + it}") }
        }
        screen.view(R.id.checkoutButton).performClick()
        await { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { app.forwardedKeys(recorded) == listOf("cart_confirmation") }
    }

    @Test
    fun appliesOneCompensationAndStaysOpenOnAnError() {
        app.app.getAppComponent()!!.credentialStore().token = "session"
        app.put(102, 2)
        app.openByPush()
        val dialog = CompensationDialog()
        dialog.show(app.activity.supportFragmentManager, "compensation")
        await { dialog.view?.let { texts(it).contains("Без компенсации") } == true }
        val root = dialog.requireView()
        val option = { name: String -> root.findViewById<RadioGroup>(R.id.compensationRadioGroup).children.first { (it as TextView).text.startsWith(name) } }
        assertTrue((option("Без компенсации") as RadioButton).isChecked)

        TestBackend.backend.failNext("cart/compensations", 500)
        option("За опоздание").performClick()
        await { ShadowToast.getTextOfLatestToast() == app.app.getString(R.string.error_common) }
        assertEquals(View.GONE, root.findViewById<View>(R.id.progressLayout).visibility)
        assertTrue(dialog.isAdded && app.cart { compensations.isEmpty() })

        option("За холодную пиццу").performClick()
        await { app.cart { compensations } == listOf(2) && !dialog.isAdded }
    }
}
