/*
 * End-to-end Robolectric tests of the cart screen opened by push. Each test seeds the backend
 * replacement's cart through CartApp, opens the app, acts on views, and waits until both the
 * screen and the backend's CartState show the result. The private helpers find views on a
 * fragment, wait for child dialogs by tag, and click AlertDialog buttons. The prices, product ids
 * and promo codes checked here come from the backend replacement's data.
 */
package ru.obterel.android.cart

import backend.ShopState
import android.content.DialogInterface
import android.graphics.BlendModeColorFilter
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.github.terrakok.cicerone.Forward
import com.github.terrakok.cicerone.androidx.FragmentScreen
import model.DeliveryType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.R
import ru.obterel.android.cart.CartApp.Companion.await
import ru.obterel.android.cart.CartApp.Companion.row
import ru.obterel.android.cart.CartApp.Companion.rows
import ru.obterel.android.cart.CartApp.Companion.texts
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.dialog.CartItemDialog
import ru.obterel.android.view.dialog.CompensationDialog
import ru.obterel.android.view.fragment.CartDeliveryFragment
import ru.obterel.android.feature.cart.delivery.CartDeliveryFragment as DeliveryTermsCart

@RunWith(RobolectricTestRunner::class)
class CartTest {

    private val app = CartApp()

    /**
     * This looks only inside the fragment's own view; requireView throws if the fragment has no
     * view yet.
     */
    private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

    private fun Fragment.text(id: Int) = find<TextView>(id).text.toString()

    private fun Fragment.click(id: Int) = find<View>(id).performClick()

    /**
     * Only visible views under the activity window's decor view are read, so a text counts once it
     * is shown there.
     */
    private fun shows(text: String) = texts(app.activity.window.decorView).any { text in it }

    private fun Fragment.dialog(tag: String): Fragment {
        // The wait needs the dialog's view and not just the fragment, so callers can look up views
        // in it right away.
        await { childFragmentManager.findFragmentByTag(tag)?.view != null }
        return childFragmentManager.findFragmentByTag(tag)!!
    }

    private fun answer(button: Int) {
        // The latest dialog may be of another kind or not showing yet, hence the safe cast and the
        // isShowing check.
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    private fun CartDeliveryFragment.applyPromo(code: String) {
        // The hint is clicked first to reveal the promo input, and only then is the text set.
        click(R.id.startPromoHint)
        find<EditText>(R.id.promoET).setText(code)
        click(R.id.applyBtn)
    }

    private fun CartDeliveryFragment.openPromoEvent(title: String): Fragment {
        // The current promo dialog is remembered so the wait below accepts only a newly added one,
        // not a dialog that is still closing.
        val previous = childFragmentManager.findFragmentByTag("PromoEventDialog")
        find<RecyclerView>(R.id.promoRecycler).row(title).performClick()
        await { childFragmentManager.findFragmentByTag("PromoEventDialog").let { it != null && it !== previous } }
        return dialog("PromoEventDialog")
    }

    @Test
    fun showsTheLinesAndChangesTheirQuantities() {
        app.put(102, 2)
        app.put(101, 1, listOf(1002))
        // Two lines are seeded before the push, product 102 twice and product 101 with modifier
        // 1002, so the first load shows both.
        var screen = app.openByPush<CartDeliveryFragment>()
        val lines = screen.find<RecyclerView>(R.id.cartRecycler)
        assertTrue(lines.rows().any { it.containsAll(listOf("Пепперони", "520 ₽", "590 ₽", "2")) })
        assertTrue(lines.rows().any { it.containsAll(listOf("Маргарита", "+ 35 см", "600 ₽")) })
        assertEquals("1 740", screen.text(R.id.totalSum))

        lines.row("Пепперони").findViewById<View>(R.id.addButton).performClick()
        // Both the row's quantity and the backend's first line must reach 3, so the test waits for
        // the request itself and not only the local update.
        await { "3" in lines.row("Пепперони").let(::texts) && app.cart { this.lines.first().count } == 3 }
        lines.row("Маргарита").findViewById<View>(R.id.removeButton).performClick()
        // Removing the single Margarita leaves one row on screen and one line in the backend.
        await { lines.rows().size == 1 && app.cart { this.lines.size } == 1 }

        // Reopening makes the recommended list load against the changed cart.
        screen = app.reopen()
        val recommended = screen.find<RecyclerView>(R.id.recommendedRecycler)
        // Clicking the price adds product 201 to the cart. Clicking the card opens its
        // CartItemDialog instead, and that transaction is run at once so the dialog can be found.
        recommended.row("Борщ").findViewById<View>(R.id.counter_price).performClick()
        await { app.cart { this.lines.any { it.productId == 201 } } }
        recommended.row("Борщ").findViewById<View>(R.id.cardContainer).performClick()
        screen.childFragmentManager.executePendingTransactions()
        assertEquals(201, screen.childFragmentManager.fragments.filterIsInstance<CartItemDialog>().single().productId)
    }

    @Test
    fun anEmptiedCartShowsItsEmptyStateAndNoCheckout() {
        app.put(201, 1)
        val screen = app.openByPush<CartDeliveryFragment>()
        val root = screen.requireView()
        screen.find<RecyclerView>(R.id.cartRecycler).row("Борщ").findViewById<View>(R.id.removeButton).performClick()
        // Both the empty state and the empty backend cart must be reached before the checkout
        // button is checked as disabled.
        await { root.findViewById<View>(R.id.emptyState).visibility == View.VISIBLE && app.cart { lines.isEmpty() } }
        assertFalse(root.findViewById<View>(R.id.checkoutButton).isEnabled)
    }

    @Test
    fun appliesAPromoCode() {
        app.put(102, 2)
        val screen = app.openByPush<CartDeliveryFragment>()
        assertEquals("1 240", screen.text(R.id.totalSum))
        // With an empty code, the apply button stays disabled.
        screen.find<EditText>(R.id.promoET).setText("")
        assertFalse(screen.find<View>(R.id.applyBtn).isEnabled)

        screen.applyPromo("NOPE")
        await { shows("Промокод NOPE не найден") }
        val danger = ContextCompat.getColor(app.app, R.color.danger_text)
        // A code that is not found tints the input's background with the danger colour through a
        // BlendModeColorFilter.
        assertEquals(danger, (screen.find<View>(R.id.promoInput).background.colorFilter as BlendModeColorFilter).color)

        screen.applyPromo("SALE10")
        await { screen.text(R.id.totalSum) == "1 136" && shows("Промокод применён") }
        // The applied code is also stored on the backend's cart, and the total drops from 1 240 to
        // 1 136.
        assertEquals("SALE10", app.cart { promoCode })
    }

    @Test
    fun choosesAGiftAndTogglesItsPromoEvent() {
        app.put(102, 2)
        app.openByPush<CartDeliveryFragment>()
        // Opened again, with the cart obtained, so that the recommended products load with it.
        val screen = app.reopen<CartDeliveryFragment>()
        val recommended = screen.find<RecyclerView>(R.id.recommendedRecycler).adapter as ListAdapter<*, *>
        await { recommended.itemCount > 0 }
        // This snapshot of the current item objects is compared by identity below.
        val shown = recommended.currentList.toList()
        var dialog = screen.openPromoEvent("Десерт в подарок")
        dialog.find<RecyclerView>(R.id.recyclerView).row("Тирамису").performClick()
        dialog.click(R.id.btnAction)
        // Choosing Tiramisu records the DESSERT gifts as product 502 once and 501 zero times, and
        // the dialog closes.
        await { app.cart { gifts["DESSERT"] } == mapOf(501 to 0, 502 to 1) && !dialog.isAdded }
        // The chosen gifts reload the recommended products: their new models take the place of the old ones.
        await { recommended.currentList.any { item -> shown.none { it === item } } }
        assertEquals(shown.size, recommended.itemCount)

        dialog = screen.openPromoEvent("Десерт в подарок")
        // In the reopened dialog, btnSelect toggles the event, which the backend records in
        // activeEvents.
        dialog.click(R.id.btnSelect)
        await { app.cart { "DESSERT" in activeEvents } }
    }

    @Test
    fun addsTheOnlyGiftOfANewPromoEvent() {
        app.put(102, 2)
        val screen = app.openByPush<CartDeliveryFragment>()
        screen.applyPromo("KOMPOT")
        // Applying KOMPOT opens its promo event dialog straight away, offering to add the gift.
        val dialog = screen.dialog("PromoEventDialog")
        assertEquals("Да, добавить подарок", dialog.text(R.id.btnAction))
        dialog.find<RecyclerView>(R.id.recyclerView).row("Компот").performClick()
        dialog.click(R.id.btnAction)
        // The only gift, product 521, is added once.
        await { app.cart { gifts["KOMPOT"] } == mapOf(521 to 1) && !dialog.isAdded }
    }

    @Test
    fun promoEventsKeepTheirButtonAndGiftChoiceWhenTheScreenIsRecreated() {
        app.put(102, 2)
        var screen = app.openByPush<CartDeliveryFragment>()
        // This opens the titled event, recreates the activity, then takes the new screen and its
        // restored dialog. screen is reassigned because the old fragment is gone.
        val recreated = { title: String ->
            screen.openPromoEvent(title)
            app.controller.recreate()
            app.activity = app.controller.get()
            screen = app.activity.supportFragmentManager.findFragmentById(R.id.container) as CartDeliveryFragment
            screen.dialog("PromoEventDialog")
        }
        var dialog = recreated("Десерт в подарок")
        dialog.find<RecyclerView>(R.id.recyclerView).row("Чизкейк").performClick()
        dialog.click(R.id.btnAction)
        // Picking Cheesecake stores 501 once and sets 502 to zero, so the choice survived
        // recreation.
        await { app.cart { gifts["DESSERT"] } == mapOf(501 to 1, 502 to 0) && !dialog.isAdded }

        // The order's discount comes last among the promo events.
        screen.find<RecyclerView>(R.id.promoRecycler).let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        // The discount event has no gifts, so even after recreation its action button only closes
        // it.
        dialog = recreated("Скидка 5%")
        assertEquals("Закрыть", dialog.text(R.id.btnAction))
        dialog.click(R.id.btnAction)
        await { !dialog.isAdded }
    }

    @Test
    fun keepsGiftsWithinTheirLimitsAndAsksForThemAtCheckout() {
        app.put(102, 2)
        val screen = app.openByPush<CartDeliveryFragment>()
        val recorded = app.recordNavigation()
        screen.applyPromo("GIFTS")
        (screen.dialog("PromoEventDialog") as androidx.fragment.app.DialogFragment).dismiss()
        screen.click(R.id.checkoutButton)
        await { shows("Выберите подарки") }
        // Nothing was navigated while gifts were missing.
        assertTrue(recorded.isEmpty())

        val gifts = screen.openPromoEvent("Три подарка").find<RecyclerView>(R.id.recyclerView)
        // The button is looked up anew on each call, because the rows rebind as counts change.
        val plus = { title: String -> gifts.row(title).findViewById<View>(R.id.incrementButton) }
        plus("Салат").performClick()
        // The salad reaches its own limit after one. Mors then takes two, filling the event's
        // three gifts, so Pirozhok's button disables as well.
        await { !plus("Салат").isEnabled }
        plus("Морс").performClick()
        await { "1" in texts(gifts.row("Морс")) }
        plus("Морс").performClick()
        await { !plus("Морс").isEnabled && !plus("Пирожок").isEnabled }
        screen.dialog("PromoEventDialog").click(R.id.btnAction)
        // The saved gifts are product 511 twice and 513 once, with 512 at zero.
        await { app.cart { this.gifts["GIFTS"] } == mapOf(511 to 2, 512 to 0, 513 to 1) }
    }

    @Test
    fun savesAdditionalProducts() {
        app.put(102, 2)
        val screen = app.openByPush<CartDeliveryFragment>()
        assertTrue(texts(screen.find(R.id.additionalCard)).containsAll(listOf("Приборы 0", "Соусы 0")))
        screen.click(R.id.additionalCard)
        val dialog = screen.dialog("dialogAdditionalCart")
        val items = dialog.find<RecyclerView>(R.id.itemsRecyclerView)
        // Chopsticks go down to zero and soy sauce up to two. The clearButton then closes the
        // dialog with 911 at two and 901 at zero stored, and the summary sum reads 60.
        items.row("Палочки").findViewById<View>(R.id.minusButton).performClick()
        await { "0" in texts(items.row("Палочки")) }
        repeat(2) { items.row("Соевый соус").findViewById<View>(R.id.plusButton).performClick() }
        await { "2" in texts(items.row("Соевый соус")) }
        dialog.click(R.id.clearButton)
        await { app.cart { additional[911] == 2 && additional[901] == 0 } && !dialog.isAdded }
        await { screen.text(R.id.additionalSum) == "Приборы и соусы: 60" }
    }

    @Test
    fun appliesOneCompensationAndStaysOpenOnAnError() {
        // Compensations need a session, so a token and an empty user for it are put in place
        // before the app opens.
        app.component.credentialStore().token = "session"
        synchronized(TestBackend.backend.state) { TestBackend.backend.state.users["session"] = ShopState.User() }
        app.put(102, 2)
        app.openByPush<CartDeliveryFragment>()
        val dialog = CompensationDialog()
        dialog.show(app.activity.supportFragmentManager, "compensation")
        await { dialog.view?.let { "Без компенсации" in texts(it) } == true }
        // An option is located by the position of the first group text starting with its name.
        // This assumes each radio button adds exactly one text, in order.
        val option = { name: String -> dialog.find<View>(R.id.compensationRadioGroup).let(::texts).indexOfFirst { it.startsWith(name) } }
        val click = { name: String -> dialog.find<android.view.ViewGroup>(R.id.compensationRadioGroup).getChildAt(option(name)).performClick() }
        // The third option starts checked.
        assertTrue((dialog.find<android.view.ViewGroup>(R.id.compensationRadioGroup).getChildAt(2) as RadioButton).isChecked)

        // The next compensations request fails with 500. The result is a common error toast, the
        // progress hidden, the dialog still open and nothing stored.
        TestBackend.backend.failNext("cart/compensations", 500)
        click("За опоздание")
        await { ShadowToast.getTextOfLatestToast() == app.app.getString(R.string.error_common) }
        assertEquals(View.GONE, dialog.find<View>(R.id.progressLayout).visibility)
        assertTrue(dialog.isAdded && app.cart { compensations.isEmpty() })

        click("За холодную пиццу")
        // The second choice is stored as compensation 2, and the dialog closes.
        await { app.cart { compensations } == listOf(2) && !dialog.isAdded }
    }

    @Test
    fun clearsTheCartOnlyWhenConfirmed() {
        app.put(102, 2)
        val screen = app.openByPush<CartDeliveryFragment>()
        screen.click(R.id.title_action)
        // Declining keeps the one line; only the positive answer empties the cart.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, app.cart { lines.size })
        screen.click(R.id.title_action)
        answer(DialogInterface.BUTTON_POSITIVE)
        await { app.cart { lines.isEmpty() } }
    }

    @Test
    fun startsTheCheckoutOnlyFromTheMinimumOrder() {
        app.put(201, 1)
        val screen = app.openByPush<CartDeliveryFragment>()
        val recorded = app.recordNavigation()
        screen.click(R.id.checkoutButton)
        // One Борщ falls 480 short of the minimum order, so checkout shows the message and
        // navigates nowhere.
        await { shows("До минимальной суммы заказа не хватает 480") }
        assertTrue(recorded.isEmpty())

        val lines = screen.find<RecyclerView>(R.id.cartRecycler)
        // Each add waits for the row to show the new count, first 2 and then 3, before the next
        // click.
        repeat(2) {
            lines.row("Борщ").findViewById<View>(R.id.addButton).performClick()
            await { "${2 + it}" in texts(lines.row("Борщ")) }
        }
        screen.click(R.id.checkoutButton)
        // Checkout now asks for confirmation, and the positive answer forwards to
        // cart_confirmation.
        answer(DialogInterface.BUTTON_POSITIVE)
        await { recorded.filterIsInstance<Forward>().map { it.screen.screenKey } == listOf("cart_confirmation") }
    }

    @Test
    fun showsWhatIsMissingToTheNextDeliveryPriceLevel() {
        app.put(102, 2)
        // Delivery price levels depend on the delivery type, so the cart's place is switched to
        // delivery before the app opens.
        app.cart { place = place.copy(deliveryType = DeliveryType.DELIVERY) }
        app.openByPush<CartDeliveryFragment>()
        // reopen goes back and then forwards to the terms screen, built here by its own key.
        val screen = app.reopen<DeliveryTermsCart>(FragmentScreen("delivery_terms_cart") { DeliveryTermsCart() })
        val levels = screen.find<RecyclerView>(R.id.deliveryTermsRecycler)
        // With two Pepperoni, the first level asks for 460 more. Adding one more Pepperoni covers
        // that, leaving the single free-delivery level from 3 000.
        await { levels.adapter?.itemCount == 2 && levels.rows().firstOrNull() == listOf("Доставка дешевле на 100 ₽ — добавьте 460 ₽") }

        screen.find<RecyclerView>(R.id.cartRecycler).row("Пепперони").findViewById<View>(R.id.addButton).performClick()
        await { levels.adapter?.itemCount == 1 && levels.rows().firstOrNull() == listOf("Бесплатная доставка от 3 000 ₽") }
    }
}
