/*
 * Drives the home screen through pushes, its address header, the bell and the rating prompt. Each
 * test starts it with launchHome and polls for the result with TestBackend.await. A push is a
 * launch intent whose extras carry an action and an id. The header's address line comes from a
 * cart written into the backend state and the app cache before the launch. Data a test adds to the
 * backend state, such as the chat answer, is removed again so that later tests see the state as it
 * was.
 */
package ru.obterel.android.catalog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import catalog.TabsAdapter
import backend.CartState
import model.Cart
import model.DeliveryType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.dialog.CartItemDialog
import ru.obterel.android.view.fragment.HomeFragment
import ru.obterel.android.view.fragment.MainFragment
import ru.obterel.android.view.fragment.MessagesFragment
import ru.obterel.android.view.fragment.RatingOrderRedesignFragment

@RunWith(RobolectricTestRunner::class)
class HomeHeaderTest {

    /**
     * The position the catalog's tab bar marks as selected, read from its TabsAdapter; 0 is the
     * first category.
     */
    private fun HomeFragment.tab() = (requireView().findViewById<RecyclerView>(R.id.tabBar).adapter as TabsAdapter).selectedPosition

    /**
     * The open product card, or null when none, or more than one, CartItemDialog is attached to
     * the home's child fragments.
     */
    private fun HomeFragment.card() = childFragmentManager.fragments.filterIsInstance<CartItemDialog>().singleOrNull()

    @Test
    fun aPushOpensTheCatalogAtItsCategoryOrProduct() {
        // A category push with category_id 2 must select the second tab, position 1.
        val atCategory = launchHome { putExtra("action", "category").putExtra("category_id", "2") }
        TestBackend.await { atCategory.tab() == 1 }
        val atProduct = launchHome { putExtra("action", "product").putExtra("product_id", "202") }
        // Each poll advances the main looper by 20 ms so the card's posted work runs. The card
        // counts as open once one of its views shows the product's title.
        TestBackend.await { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); atProduct.card()?.view?.withText("Солянка") != null }
    }

    @Test
    fun unknownIdsMatchNothingAndBreakNothing() {
        // An id that matches no category leaves the first tab selected. This is checked at once,
        // without waiting.
        val atUnknown = launchHome { putExtra("action", "category").putExtra("category_id", "99") }
        assertEquals(0, atUnknown.tab())
        val home = launchHome { putExtra("action", "product").putExtra("product_id", "999") }
        // An unknown product still opens the card, which then shows its stub layout in place of a
        // product.
        TestBackend.await { home.card()?.view?.findViewById<View>(R.id.stub_layout)?.visibility == View.VISIBLE }
    }

    /** The address line (type|address|details|minutes) for a cart the backend holds */
    private fun addressLine(cart: Cart): String {
        // The cart is stored in the backend's carts under its id and in the cache as the current
        // cart, both before launchHome, so the header loads this cart. cart.id must not be null.
        TestBackend.backend.state.carts[cart.id!!] = CartState(cart.id!!).apply { place = cart }
        appCache().cartId = cart.id!!
        val home = launchHome().requireView()
        // An UNDEFINED delivery type never shows the type label, so for it the wait ends at once
        // instead of polling for a label that won't appear.
        TestBackend.await { home.findViewById<View>(R.id.addressType).visibility == View.VISIBLE || cart.deliveryType == DeliveryType.UNDEFINED }
        // The four fields are joined in order with "|", and a hidden field gives an empty part:
        // "A|B||" means the details and the minutes are hidden.
        return listOf(R.id.addressType, R.id.addressView, R.id.addressDetails, R.id.deliveryTime)
            .joinToString("|") { id -> home.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text else "" } }
    }

    @Test
    fun deliveryShowsTheAddressAndMinutes() {
        val info = Cart.DeliveryInfo(address = "Тверская ул., 1", deliveryDetails = "кв. 5")
        val cart = Cart(id = 901, deliveryType = DeliveryType.DELIVERY, deliveryInfo = info, deliveryTimeSeconds = 2700)
        // 2700 seconds are shown as 2700 / 60 = 45 minutes.
        assertEquals("Доставка|Тверская ул., 1|кв. 5|45 мин", addressLine(cart))
    }

    @Test
    fun pickupShowsTheRestaurant() {
        // A pickup cart shows the type and the address of department 11. It has no details or
        // minutes, hence the two empty parts at the end.
        assertEquals("Самовывоз|Тверская ул., 7||", addressLine(Cart(id = 902, deliveryType = DeliveryType.SELF, departmentId = 11)))
    }

    @Test
    fun theBellShowsUnreadMessagesAndOpensTheChat() {
        // the operator's answer in the customer's chat, not read yet
        TestBackend.backend.state.answer("returning", "Ваш заказ готовится")
        val home = launchHome()
        // The unread answer must light the indicator before the bell is tapped.
        TestBackend.await { home.requireView().findViewById<View>(R.id.notificationIndicator).visibility == View.VISIBLE }
        home.requireView().click(R.id.notificationButton)
        // The looper is idled on each poll so the navigation posted by the tap can run.
        TestBackend.await { ShadowLooper.idleMainLooper(); home.requireActivity().screen() is MessagesFragment }
        // The answer is taken out again so that other tests start with no unread chat.
        TestBackend.backend.state.chats.remove("returning")
    }

    @Test
    fun theLastUnratedOrderIsOfferedForRating() {
        val home = launchHome()
        val prompt = home.requireView().findViewById<View>(R.id.ratingOrder)
        // The prompt offers order A-501, with its rating written with a decimal comma.
        TestBackend.await { prompt.text(R.id.ratingOrderTitle) == "№ A-501" }
        assertEquals("4,5", prompt.text(R.id.ratingOrderRating))
        prompt.click(R.id.ratingOrderButton)
        TestBackend.await { home.childFragmentManager.findFragmentByTag("RatingOrderRedesign") is RatingOrderRedesignFragment }

        // A push to rate an order opens its rating at once.
        val pushed = launchHome { putExtra("action", "score_order").putExtra("order_id", "501") }
        // A score_order push opens the rating at once inside MainFragment, the home fragment's
        // parent, rather than in the home's own child manager.
        TestBackend.await { (pushed.parentFragment as MainFragment).childFragmentManager.findFragmentByTag("RatingOrderRedesign") is RatingOrderRedesignFragment }
    }
}
