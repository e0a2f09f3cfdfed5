package ru.obterel.android.cart

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import backend.CartState
import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.Forward
import com.github.terrakok.cicerone.Navigator
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import ru.obterel.android.MainActivity
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import org.robolectric.shadows.ShadowLooper
import ru.obterel.android.testing.TestBackend
import java.util.concurrent.TimeUnit
import ru.obterel.android.view.fragment.CartDeliveryFragment

/** The app opened at the cart, with this installation's cart on the backend replacement. */
class CartApp {
    val app = RuntimeEnvironment.getApplication() as ObterelApplication
    private val component get() = app.getAppComponent()!!
    val device: String get() = component.credentialStore().deviceToken()
    lateinit var activity: MainActivity

    /** The backend's cart of this installation, read or changed under the backend's lock. */
    fun <T> cart(block: CartState.() -> T): T = synchronized(TestBackend.backend.state) {
        TestBackend.backend.state.cartOf(device).block()
    }

    fun put(productId: Int, count: Int, modifiers: List<Int> = emptyList()) = cart {
        lines += CartState.Line(productId, modifiers, count)
    }

    /** Opens the app by the cart's push, and waits for the cart's lines. */
    fun openByPush(): CartDeliveryFragment {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("action", "app_cart")
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        await { (screen() as? CartDeliveryFragment)?.view?.let { rows(it).isNotEmpty() } == true }
        return screen() as CartDeliveryFragment
    }

    /** Goes back, then opens the cart again from the main screen. */
    fun reopen(): CartDeliveryFragment {
        activity.onBackPressed()
        await { screen() !is CartDeliveryFragment }
        component.router().forward(ru.obterel.android.AppScreens.cart())
        await { (screen() as? CartDeliveryFragment)?.view?.let { rows(it).isNotEmpty() } == true }
        return screen() as CartDeliveryFragment
    }

    fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    /** Records the router's commands instead of carrying them out. */
    fun recordNavigation(): List<Command> {
        val recorded = mutableListOf<Command>()
        component.navigatorHolder().setNavigator(object : Navigator {
            override fun applyCommands(commands: Array<out Command>) {
                recorded += commands
            }
        })
        return recorded
    }

    fun forwardedKeys(commands: List<Command>) = commands.filterIsInstance<Forward>().map { it.screen.screenKey }

    companion object {
        /** Waits until the condition holds, letting the app's frames and delayed messages run. */
        fun await(condition: () -> Boolean) = TestBackend.await {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            condition()
        }

        /** The cart's lines as they show: each line's texts. */
        fun rows(root: View): List<List<String>> {
            val list = root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.cartRecycler)
            return (0 until list.childCount).map { texts(list.getChildAt(it)) }
        }

        fun row(root: View, title: String): View {
            val list = root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.cartRecycler)
            return (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.titleText).text == title }
        }

        /** The texts of the visible views under root. */
        fun texts(root: View): List<String> = when {
            root.visibility != View.VISIBLE -> emptyList()
            root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
            root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
