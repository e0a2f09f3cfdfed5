package ru.obterel.android.catalog

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.dialog.CartItemDialog

@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    private val backend get() = TestBackend.backend

    @Test
    fun theCatalogShowsTheCategoriesAndTheirProducts() {
        val home = launchHome().requireView()
        assertEquals(3, home.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tabBar).adapter!!.itemCount)
        assertTrue(home.withText("Пицца") != null && home.withText("Пепперони") != null)
        assertEquals(View.GONE, home.findViewById<View>(R.id.emptyState).visibility)
    }

    @Test
    fun plusAndMinusOnARowChangeTheCartAndTheCartBar() {
        val home = launchHome().requireView()
        home.row("Пепперони").click(R.id.catalogPrice)
        TestBackend.await { backendCart()?.count == 1 && home.findViewById<View>(R.id.toCartLayout).visibility == View.VISIBLE }
        home.row("Пепперони").click(R.id.btnAdd)
        TestBackend.await { backendCart()?.count == 2 && home.row("Пепперони").findViewById<TextView>(R.id.itemQuantity).text == "2" }
        assertEquals("2 товара", home.findViewById<TextView>(R.id.toCartItemsCount).text.toString())
        assertEquals("1 040", home.findViewById<TextView>(R.id.toCartTotal).text.toString())
        assertFalse(home.findViewById<View>(R.id.minimumAmount).visibility == View.VISIBLE)

        home.row("Пепперони").click(R.id.btnRemove)
        TestBackend.await { backendCart()?.count == 1 && home.row("Пепперони").findViewById<TextView>(R.id.itemQuantity).text == "1" }
        assertEquals("До минимального заказа 480", home.findViewById<TextView>(R.id.minimumAmount).text.toString())
    }

    @Test
    fun aProductWithModifiersOpensItsCardInstead() {
        val fragment = launchHome()
        fragment.requireView().row("Маргарита").click(R.id.catalogPrice)
        TestBackend.await { fragment.childFragmentManager.fragments.any { it is CartItemDialog } }
        assertEquals(101, fragment.childFragmentManager.fragments.filterIsInstance<CartItemDialog>().single().productId)
        assertEquals(0, backendCart()!!.items.size)
    }

    @Test
    fun aFailedChangeReloadsTheCartAndShowsTheMessage() {
        val home = launchHome().requireView()
        backend.failNext("cart/product", 500)
        home.row("Четыре сыра").click(R.id.catalogPrice)
        TestBackend.await { ShadowToast.getLatestToast() != null }
        assertEquals(0, backendCart()!!.items.size)
        assertEquals(View.GONE, home.row("Четыре сыра").findViewById<View>(R.id.itemQuantity).visibility)
    }
}
