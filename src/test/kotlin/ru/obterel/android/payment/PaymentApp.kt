/*
 * Brings the app to the checkout screen of a prepared cart for the payment tests. openCheckout
 * signs in a session, builds the cart and its delivery in the backend, opens the app by push and
 * presses checkout, then waits until the confirmation screen has its prices and bonuses. The
 * extensions mirror the orders kit's, but click here does not idle, so callers follow it with
 * await.
 */
package ru.obterel.android.payment

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import java.util.Date
import model.Address
import model.Cart
import model.DeliveryType
import org.robolectric.shadows.ShadowDialog
import ru.obterel.android.R
import ru.obterel.android.cart.CartApp
import ru.obterel.android.cart.CartApp.Companion.await
import ru.obterel.android.feature.order.current.OrderFragmentRemake
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.fragment.CartConfirmationFragment
import ru.obterel.android.view.fragment.MainFragment

/** The app at the checkout of a cart of two pepperoni, delivered in an hour to Tverskaya 7. */
class PaymentApp {
    val app = CartApp()

    fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)
    fun Fragment.text(id: Int) = find<TextView>(id).text.toString()
    fun Fragment.click(id: Int) = find<View>(id).performClick()

    fun Fragment.dialog(tag: String): Fragment {
        // Waits for the tagged child fragment to have a view, so find works on it at once; throws
        // if await runs out of time.
        await { childFragmentManager.findFragmentByTag(tag)?.view != null }
        return childFragmentManager.findFragmentByTag(tag)!!
    }

    fun openCheckout(): CartConfirmationFragment {
        app.component.credentialStore().token = "session"
        // getOrPut keeps a user a test has already put under this session, such as one with saved
        // cards.
        synchronized(TestBackend.backend.state) { TestBackend.backend.state.users.getOrPut("session") { backend.ShopState.User() } }
        app.put(102, 2)
        app.cart {
            // The delivery date is an hour from now, so the checkout gets a time in the future.
            TestBackend.backend.state.checkoutOf(this).deliveryDate = Date(System.currentTimeMillis() + 3_600_000)
            place = Cart(id = id, cityId = 1, deliveryType = DeliveryType.DELIVERY,
                address = Address(id = 5, cityId = 1, street = "Тверская ул.", house = "7", flat = "5", latitude = 55.7585, longitude = 37.6118))
        }
        // The cache's delivery choice matches the cart's delivery type and city 1.
        app.component.appCache().setDeliverySelected(DeliveryType.DELIVERY.name, 1)
        app.openByPush<Fragment>().click(R.id.checkoutButton)
        // Checkout first asks in an AlertDialog; its positive button leads on to the confirmation
        // screen.
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Looked up afresh on each call, since the screen attaches asynchronously.
        val screen = { app.activity.supportFragmentManager.findFragmentById(R.id.container) as? CartConfirmationFragment }
        // The ruble sign on the submit button shows the price has arrived.
        await { screen()?.view != null && screen()!!.find<View>(R.id.scrollView).isShown && "₽" in screen()!!.text(R.id.submitButton) }
        // The bonuses the order can be paid with are in (their answer also carries the cart).
        await { screen()!!.find<View>(R.id.infoBonus).isShown }
        return screen()!!
    }
}

/** The order screen the main screen shows, once it shows one. */
fun CartApp.orderScreen(): OrderFragmentRemake? = (activity.supportFragmentManager.findFragmentById(R.id.container) as? MainFragment)
    ?.childFragmentManager?.findFragmentById(R.id.main_container) as? OrderFragmentRemake
