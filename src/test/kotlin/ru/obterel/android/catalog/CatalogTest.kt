/*
 * Robolectric tests of the home catalog against the backend replacement. Each test starts the app
 * through launchHome, finds product rows by name, and checks that clicks change the backend's
 * cart, the row's quantity and the cart bar. The waits go through TestBackend.await because cart
 * requests finish asynchronously.
 */
package ru.obterel.android.catalog

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.dialog.CartItemDialog

@RunWith(RobolectricTestRunner::class)
class CatalogTest {

    @Test
    fun theCatalogShowsTheCategoriesAndTheirProducts() {
        val home = launchHome().requireView()
        // The three category tabs come from the backend replacement's catalog.
        assertEquals(3, home.findViewById<RecyclerView>(R.id.tabBar).adapter!!.itemCount)
        assertEquals("Пицца", home.withText("Пицца")?.text)
        assertEquals("520", home.row("Пепперони").text(R.id.catalogPrice))
        assertEquals(View.GONE, home.findViewById<View>(R.id.emptyState).visibility)
        // Without a chosen address, the address line shows the prompt.
        assertEquals("Выберите адрес", home.text(R.id.addressView))
    }

    @Test
    fun plusAndMinusOnARowChangeTheCartAndTheCartBar() {
        val home = launchHome().requireView()
        home.row("Пепперони").click(R.id.catalogPrice)
        // One Pepperoni at 520 leaves 280 to the minimum order, so the minimum is 800. The cart
        // bar appears once the backend count is 1.
        TestBackend.await { backendCart()?.count == 1 && home.findViewById<View>(R.id.toCartLayout).visibility == View.VISIBLE }
        assertEquals("До минимального заказа 280", home.text(R.id.minimumAmount))
        home.row("Пепперони").click(R.id.btnAdd)
        TestBackend.await { backendCart()?.count == 2 && home.row("Пепперони").text(R.id.itemQuantity) == "2" }
        // The two texts are joined with a bar so one assertion compares both. At two items the
        // minimum is met, so its line is hidden.
        assertEquals("2 товара|1 240", home.text(R.id.toCartItemsCount) + "|" + home.text(R.id.toCartTotal))
        assertEquals(View.GONE, home.findViewById<View>(R.id.minimumAmount).visibility)

        home.row("Пепперони").click(R.id.btnRemove)
        TestBackend.await { backendCart()?.count == 1 && home.row("Пепперони").text(R.id.itemQuantity) == "1" }
    }

    @Test
    fun aProductWithModifiersOpensItsCardInstead() {
        val fragment = launchHome()
        fragment.requireView().row("Маргарита").click(R.id.catalogPrice)
        // Margarita has modifiers, so the price click opens CartItemDialog for product 101 and
        // adds nothing.
        TestBackend.await { fragment.childFragmentManager.fragments.any { it is CartItemDialog } }
        assertEquals(101, fragment.childFragmentManager.fragments.filterIsInstance<CartItemDialog>().single().productId)
        assertEquals(0, backendCart()!!.items.size)
    }

    @Test
    fun aFailedChangeReloadsTheCartAndShowsTheMessage() {
        val home = launchHome().requireView()
        // The next cart/product request fails with 500. The cart stays empty and the row's
        // quantity stays hidden.
        TestBackend.backend.failNext("cart/product", 500)
        home.row("Четыре сыра").click(R.id.catalogPrice)
        TestBackend.await { ShadowToast.getLatestToast() != null }
        assertEquals(0, backendCart()!!.items.size)
        assertEquals(View.GONE, home.row("Четыре сыра").findViewById<View>(R.id.itemQuantity).visibility)
    }

    @Test
    fun theCatalogShowsEvenWhenTheCartCannotBeLoaded() {
        // The finally removes cart from down again, so later tests get a working cart even if this
        // one fails.
        TestBackend.backend.down += "cart"
        try {
            // withCart = false skips the wait for the address line, which needs the cart.
            val home = launchHome(withCart = false).requireView()
            assertEquals("520", home.row("Пепперони").text(R.id.catalogPrice))
        } finally {
            TestBackend.backend.down -= "cart"
        }
    }
}
