package ru.obterel.android.orders

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import backend.OrdersState
import com.github.terrakok.cicerone.Screen
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ru.obterel.android.MainActivity
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend
import java.util.concurrent.TimeUnit

/** Places orders in the backend replacement and drives the order screens as a user does. */
object OrdersKit {
    val orders: OrdersState get() = TestBackend.backend.state.orders

    /** The screens' timers (refresh, polling) run on this clock. */
    lateinit var clock: TestScheduler

    lateinit var main: ActivityController<MainActivity>

    fun setUp() {
        clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        orders.stopList.clear()
        orders.clockOffsetMillis = 0
        orders.tipsReceiptPolls = 2
    }

    fun tearDown() = RxJavaPlugins.reset()

    fun place(type: String, vararg items: OrdersState.Item): OrdersState.ShopOrder = orders.place(
        type, 1, "Ленинский проспект, 30".takeIf { type == "delivery" },
        OrdersState.Point(55.709, 37.588).takeIf { type == "delivery" }, items.toList()
    )

    fun item(id: Int, name: String, count: Int = 1, price: Float = 300f) = OrdersState.Item(id, name, count, price)

    /** The app started from a push that names the order. */
    fun openOrder(id: Int): Fragment {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .putExtra("action", "show_order").putExtra("order_id", id.toString())
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return main.get().supportFragmentManager.findFragmentById(R.id.container)!!
            .childFragmentManager.findFragmentById(R.id.main_container)!!
    }

    /** The app started as usual, then the screen opened through its router. */
    fun open(screen: Screen): Fragment {
        val app = RuntimeEnvironment.getApplication() as ObterelApplication
        main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        app.getAppComponent()!!.router().navigateTo(screen)
        idle()
        return top()
    }

    fun top(): Fragment = main.get().supportFragmentManager.findFragmentById(R.id.container)!!

    /** Lets the main thread run what is due, a frame on. */
    fun idle() = ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)

    /** Waits for the background calls; the screens' due timers fire meanwhile. */
    fun await(condition: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (true) {
            clock.triggerActions()
            idle()
            if (condition()) return
            check(System.nanoTime() < end) { "condition not met in time" }
            Thread.sleep(20)
        }
    }

    fun tick(seconds: Long) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        idle()
    }

    fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

    fun Fragment.text(id: Int): String = find<TextView>(id).text.toString()

    fun Fragment.shown(id: Int): Boolean = find<View>(id).visibility == View.VISIBLE

    /** Taps a button of the dialog on top. */
    fun answer(button: Int = DialogInterface.BUTTON_POSITIVE) {
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(button).performClick()
        idle()
    }

    fun latestDialogText(): String =
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The cart that repeated orders filled, by product name and count. */
    fun cartLines(): Set<Pair<String?, Int>> = orders.carts.values.flatten().map { it.name to it.count }.toSet()
}
