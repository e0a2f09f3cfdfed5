/*
 * CartApp drives the app for the cart tests against the backend replacement. cart reads or edits
 * this installation's CartState, keyed by the credential store's device token, under a lock on the
 * shared state. openByPush and reopen start the activity or navigate within it, then wait until
 * the cart list has rows. Tests fill the cart with put before openByPush so that the first load
 * shows those lines. activity and controller are set only by openByPush, which must run before
 * reopen or anything that reads them.
 */
package ru.obterel.android.cart

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.CartState
import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.Navigator
import com.github.terrakok.cicerone.Screen
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import ru.obterel.android.AppScreens
import ru.obterel.android.MainActivity
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend
import java.util.concurrent.TimeUnit

/** The app with this installation's cart on the backend replacement. */
class CartApp {
    val app = RuntimeEnvironment.getApplication() as ObterelApplication
    val component get() = app.getAppComponent()!!
    lateinit var activity: MainActivity
    lateinit var controller: ActivityController<MainActivity>

    /** The backend's cart of this installation, read or changed under the backend's lock. */
    fun <T> cart(block: CartState.() -> T): T = synchronized(TestBackend.backend.state) {
        // Locking on the state object keeps the test's reads and edits from interleaving with the
        // backend's handling of the app's requests.
        TestBackend.backend.state.cartOf(component.credentialStore().deviceToken()).block()
    }

    fun put(productId: Int, count: Int, modifiers: List<Int> = emptyList()) = cart {
        // Each call appends a new line, even for a product that is already in the cart.
        lines += CartState.Line(productId, modifiers, count)
    }

    /** Opens the app by the cart's push, and waits for the cart's lines. */
    fun <T : Fragment> openByPush(): T {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("action", "app_cart")
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = controller.get()
        return shown()
    }

    /** Goes back, then opens screen from the main screen. */
    fun <T : Fragment> reopen(screen: Screen = AppScreens.cart()): T {
        val cart = activity.supportFragmentManager.findFragmentById(R.id.container)
        activity.onBackPressed()
        // The check compares by identity, so the wait ends once a different fragment, or none,
        // fills the container.
        await { activity.supportFragmentManager.findFragmentById(R.id.container) !== cart }
        component.router().forward(screen)
        return shown()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> shown(): T {
        val screen = { activity.supportFragmentManager.findFragmentById(R.id.container) }
        // A missing screen, view or list counts as zero rows, so the wait goes on until the cart
        // list lays out at least one child.
        await { screen()?.view?.findViewById<RecyclerView>(R.id.cartRecycler)?.childCount ?: 0 > 0 }
        return screen() as T
    }

    /** Records the router's commands instead of carrying them out. */
    fun recordNavigation(): List<Command> = mutableListOf<Command>().also { recorded ->
        component.navigatorHolder().setNavigator(object : Navigator {
            // Commands land in the returned list as the router issues them. While this navigator
            // is set, no screen actually changes.
            override fun applyCommands(commands: Array<out Command>) {
                recorded += commands
            }
        })
    }

    companion object {
        /** Waits until the condition holds, letting the app's frames and delayed messages run. */
        fun await(condition: () -> Boolean) = TestBackend.await {
            // Each check advances the main looper by 20 ms, which lets posted and delayed messages
            // such as animations run between checks.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            condition()
        }

        /** The texts of the visible views under root. */
        fun texts(root: View): List<String> = when {
            root.visibility != View.VISIBLE -> emptyList()
            // Blank texts are dropped, so an empty TextView adds nothing to the list.
            root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
            root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
            else -> emptyList()
        }

        /** The list's rows, each as its texts. */
        fun RecyclerView.rows(): List<List<String>> = (0 until childCount).map { texts(getChildAt(it)) }

        /** The list's row that shows text, once it does. */
        fun RecyclerView.row(text: String): View {
            await { rows().any { text in it } }
            // Rows are read again after the wait. The index of the first matching row equals its
            // child position, because rows() maps the children in order.
            return getChildAt(rows().indexOfFirst { text in it })
        }
    }
}
