/*
 * Opens product cards, shown as a CartItemDialog over the home screen or the cart, and checks
 * their content, modifier limits, cart controls and navigation against the shared TestBackend.
 * open launches home, shows the dialog for a product id and waits for its title; the helpers then
 * read texts or tap modifier checks inside that dialog's view. Tests that alter a product in the
 * backend state put it back in finally, since that state outlives a single test. Cart contents are
 * read from the backend with backendCart rather than from the screen.
 */
package ru.obterel.android.product

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.github.terrakok.cicerone.Forward
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.R
import ru.obterel.android.cart.CartApp
import ru.obterel.android.cart.CartApp.Companion.await
import ru.obterel.android.cart.CartApp.Companion.row
import ru.obterel.android.cart.CartApp.Companion.texts
import ru.obterel.android.catalog.backendCart
import ru.obterel.android.catalog.launchHome
import ru.obterel.android.catalog.screen
import ru.obterel.android.catalog.withText
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.dialog.CartItemDialog
import ru.obterel.android.view.fragment.CartDeliveryFragment
import ru.obterel.android.view.fragment.HomeFragment
import ru.obterel.android.view.fragment.SelectorOfComboMenuItemsFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

@RunWith(RobolectricTestRunner::class)
class ProductCardTest {

    /**
     * Kept from open so later steps can look the dialog up again under the same home fragment.
     */
    private lateinit var home: HomeFragment

    /** Opens the product's card from the catalog (once it shows a cart with lines) and waits for its title. */
    private fun open(id: Int, title: String, withCart: Boolean = false): View {
        home = launchHome()
        if (withCart) await { home.requireView().findViewById<View>(R.id.toCartLayout).visibility == View.VISIBLE }
        home.showCartItemDialog(id)
        // The check goes through card each time, so it holds only when exactly one dialog is
        // attached and its title matches.
        await { card(home)?.view?.findViewById<TextView>(R.id.item_title)?.text?.toString() == title }
        return card(home)!!.requireView()
    }

    /**
     * Searches only the given fragment's child fragments; singleOrNull gives null both when no
     * dialog is attached and when more than one is, which is why a card opened from the cart is
     * looked up under the cart fragment.
     */
    private fun card(parent: Fragment) = parent.childFragmentManager.fragments.filterIsInstance<CartItemDialog>().singleOrNull()

    /**
     * Finds the option's text, steps to its row and clicks that row's modifier_check; withText
     * must find the text or the !! fails.
     */
    private fun View.option(title: String) = (withText(title)!!.parent as View).findViewById<View>(R.id.modifier_check).performClick()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun theCardShowsTheProductWithItsModifierGroups() {
        val card = open(101, "Маргарита")
        assertEquals("450 г", card.text(R.id.item_weight))
        assertEquals("Томаты, моцарелла, базилик", card.text(R.id.catalog_content))
        // Before anything is picked, the size group shows 0 of 1 and the sauces 0 of 2.
        await { texts(card).containsAll(listOf("Размер", "0 из 1", "Соусы", "0 из 2", "35 см", "+150 ₽", "Чесночный")) }
        // With no modifiers the add button shows the base price, 450.
        assertEquals("В корзину за 450 ₽", card.text(R.id.cart_button_add))
    }

    @Test
    fun severalPhotosLeaveRoomUnderThemForTheirPageIndicator() {
        val products = TestBackend.backend.state.products
        val index = products.indexOfFirst { it.id == 103 }
        val product = products[index]
        // Two photo URLs on the test backend give the card a two-page photo list.
        products[index] = product.copy(photos = listOf("${TestBackend.backend.url}photos/1.jpg", "${TestBackend.backend.url}photos/2.jpg"))
        try {
            val photos = open(103, "Четыре сыра").findViewById<RecyclerView>(R.id.photos_recycler)
            await { photos.adapter!!.itemCount == 2 && photos.childCount > 0 && !photos.isLayoutRequested }
            // One photo fills the width; the pills are drawn below it, not over it.
            assertEquals(1, photos.childCount)
            // The photo ending above the list's bottom is the room left for the page indicator.
            assertTrue(photos.getChildAt(0).bottom < photos.height)
        } finally {
            products[index] = product
        }
    }

    @Test
    fun modifiersChosenWithinTheirLimitsGoToTheCartWithTheProduct() {
        val card = open(101, "Маргарита")
        // Waiting for the last sauce keeps the clicks from landing before the groups are drawn.
        await { texts(card).contains("Чесночный") }
        card.option("30 см")
        // The size group takes one choice, so 35 cm replaces 30 cm.
        card.option("35 см")
        card.option("Сырный")
        card.option("Чесночный")
        card.option("Томатный")
        // The sauce count ends at 2 of 2 after three sauce taps.
        await { "2 из 2" in texts(card) }
        card.findViewById<View>(R.id.cart_button_add).performClick()
        // Three options reach the backend: one size and two sauces, matching the two limits.
        await { backendCart()?.items?.singleOrNull()?.options?.toSet() == setOf(1002, 1004, 1005) }
        // The total 660 is the base 450 plus the 150 for 35 cm plus 60 for the two sauces.
        await { card.text(R.id.cart_button_count) == "1" && card.text(R.id.btn_to_cart) == "В корзину · 660 ₽" }
        card.findViewById<View>(R.id.cart_button_plus).performClick()
        // While the change is under way the control takes no taps, so answers cannot cross.
        assertFalse(card.findViewById<View>(R.id.cart_button_minus).isEnabled)
        await { backendCart()?.items?.single()?.count == 2 && card.text(R.id.cart_button_count) == "2" }
        // Once the backend shows a count of 2, the minus is enabled again.
        assertTrue(card.findViewById<View>(R.id.cart_button_minus).isEnabled)
        card.findViewById<View>(R.id.cart_button_minus).performClick()
        await { backendCart()?.items?.single()?.count == 1 && card.text(R.id.cart_button_count) == "1" }
    }

    @Test
    fun anEmptyRequiredGroupOrOneUnderItsMinimumIsReportedAndNothingIsAdded() {
        val card = open(101, "Маргарита")
        await { texts(card).contains("Чесночный") }
        // With the required size empty, the add is refused and the toast names that group.
        card.findViewById<View>(R.id.cart_button_add).performClick()
        assertEquals("Выберите: Размер", toast())
        card.option("30 см")
        card.option("Сырный")
        card.findViewById<View>(R.id.cart_button_add).performClick()
        // With one sauce picked where two are needed, the toast asks for one more.
        assertEquals("Выберите ещё 1", toast())
        // Nothing reached the backend cart; a null cart counts as zero lines.
        assertEquals(0, backendCart()?.items?.size ?: 0)
    }

    @Test
    fun anUnavailableProductHasItsControlsDisabled() {
        val products = TestBackend.backend.state.products
        val index = products.indexOfFirst { it.id == 103 }
        val product = products[index]
        // The product is marked unavailable only for this test and put back in finally.
        products[index] = product.copy(isAvailable = false)
        try {
            val card = open(103, "Четыре сыра")
            // When the product is unavailable, the add button is disabled and reads Нет в наличии.
            assertFalse(card.findViewById<View>(R.id.cart_button_add).isEnabled)
            assertEquals("Нет в наличии", card.text(R.id.cart_button_add))
        } finally {
            products[index] = product
        }
    }

    @Test
    fun aComboItemChosenInItsListComesBackToTheCardAndTappedAgainIsDeselected() {
        val card = open(202, "Солянка")
        await { "Напиток к обеду" in texts(card) }
        card.findViewById<View>(R.id.b).performClick()
        val activity = home.requireActivity()
        // The selector counts only once its view lists Квас.
        await { (activity.screen() as? SelectorOfComboMenuItemsFragment)?.view?.let { "Квас" in texts(it) } == true }
        (activity.screen()!!.requireView().withText("Квас")!!.parent as View).performClick()
        await { card(home)?.view?.let { "Квас" in texts(it) } == true }
        // After the pick returns to the card, the add price becomes 390.
        assertEquals("В корзину за 390 ₽", card(home)!!.requireView().text(R.id.cart_button_add))

        card(home)!!.requireView().findViewById<View>(R.id.b).performClick()
        await { (activity.screen() as? SelectorOfComboMenuItemsFragment)?.view?.let { "Квас" in texts(it) } == true }
        val list = activity.screen()!!.requireView().findViewById<RecyclerView>(R.id.combo_items_recycler_view)
        val kvass = list.row("Квас")
        // Opened again, the list marks Квас as already chosen.
        assertTrue(kvass.findViewById<CompoundButton>(R.id.combo_selected).isChecked)
        kvass.performClick()
        await { !list.row("Квас").findViewById<CompoundButton>(R.id.combo_selected).isChecked }
        // Deselecting keeps the selector open, unlike the first pick, which returned to the card.
        assertTrue(activity.screen() is SelectorOfComboMenuItemsFragment)
    }

    @Test
    fun anIngredientLeftOutOfAProductInTheCartIsSentAndAFailureRestoresIt() {
        // Product 101 with three options goes into the cart before home launches, so the card
        // opens on a line already in the cart.
        CartApp().put(101, 1, listOf(1001, 1003, 1004))
        val card = open(101, "Маргарита", withCart = true)
        await { card.withText("Базилик") != null }
        // Tapping Базилик checks it and sends the line's left-out ingredients, here the single id
        // 1.
        card.withText("Базилик")!!.performClick()
        await { backendCart()?.items?.single()?.ingredientIds == listOf(1) }

        TestBackend.backend.failNext("cart/sendKitchenComments", 500)
        card.withText("Томаты")!!.performClick()
        // After the failed request the toast shows and Томаты is unchecked again.
        await { toast() != null && (card(home)!!.requireView().withText("Томаты") as CompoundButton).isChecked.not() }
        assertTrue((card(home)!!.requireView().withText("Базилик") as CompoundButton).isChecked)
        // The backend still holds only Базилик's id, so the failure left the earlier change in
        // place.
        assertEquals(listOf(1), backendCart()?.items?.single()?.ingredientIds)
    }

    @Test
    fun theCartButtonOpensTheCartOrTheSignInWithoutAToken() {
        val app = CartApp()
        app.put(201, 1)
        var card = open(101, "Маргарита", withCart = true)
        await { card.findViewById<View>(R.id.cntr_btn_to_cart).visibility == View.VISIBLE }
        // The token is cleared after the card opens, so the cart button routes to sign-in.
        app.component.credentialStore().token = null
        // recordNavigation collects router commands, so the single Forward to login can be
        // checked.
        val recorded = app.recordNavigation()
        card.findViewById<View>(R.id.btn_to_cart).performClick()
        await { recorded.isNotEmpty() }
        assertEquals("login", ((recorded.single() as Forward).screen).screenKey)

        // The card is opened again for the case where the cart button reaches the cart screen.
        card = open(101, "Маргарита", withCart = true)
        await { card.findViewById<View>(R.id.cntr_btn_to_cart).visibility == View.VISIBLE }
        card.findViewById<View>(R.id.btn_to_cart).performClick()
        await { home.requireActivity().screen() is CartDeliveryFragment }
    }

    @Test
    fun aCardOpenedFromTheCartHasNoCartButton() {
        val app = CartApp()
        app.put(102, 1)
        app.openByPush<CartDeliveryFragment>()
        // The cart screen lists the recommended products of a cart it already holds: opened again.
        val cart = app.reopen<CartDeliveryFragment>()
        // Tapping Борщ in the recommended list opens its card as a child of the cart fragment.
        cart.requireView().findViewById<RecyclerView>(R.id.recommendedRecycler).row("Борщ").findViewById<View>(R.id.cardContainer).performClick()
        await { card(cart)?.view?.findViewById<TextView>(R.id.item_title)?.text?.toString() == "Борщ" }
        // When opened from the cart, the card hides its cart button container.
        assertEquals(View.GONE, card(cart)!!.requireView().findViewById<View>(R.id.cntr_btn_to_cart).visibility)
    }
}
