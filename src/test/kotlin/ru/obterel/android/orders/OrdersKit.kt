/*
 * Shared harness for the order screens' tests: it places orders in TestBackend's state, starts
 * MainActivity as a push or the launcher would, and drives screens by clicks and waits.
 * OrdersTest.setUp must run first, since it makes the RxJava computation scheduler the shared
 * TestScheduler, so screens' timers fire only when tick moves it or await triggers what is due.
 * Each launch replaces main, and top, openOrder and navigate always read the latest activity.
 */
package ru.obterel.android.orders

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import backend.OrdersState
import com.github.terrakok.cicerone.Screen
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ru.obterel.android.MainActivity
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.testing.returningUser
import ru.obterel.android.view.fragment.HomeFragment
import ru.obterel.android.view.fragment.MainFragment
import java.util.concurrent.TimeUnit

// Places orders in the backend replacement and drives the order screens as a user does.

val orders: OrdersState get() = TestBackend.backend.state.orders

/** The screens' timers (refresh, polling) run on this clock. */
lateinit var clock: TestScheduler

/**
 * Set by each launch; an earlier activity is not torn down here.
 */
lateinit var main: ActivityController<MainActivity>

/** The order screens' tests: in Russian, the timers on the test's clock. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ru")
abstract class OrdersTest {
    @Before
    open fun setUp() {
        clock = TestScheduler()
        // The handler returns whatever clock holds when asked, so every computation timer a screen
        // schedules lands on this test's clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // The backend outlives each test, so the order settings tests change are put back: an
        // empty stop list, no clock offset, tipsReceiptPolls at 2.
        orders.stopList.clear()
        orders.clockOffsetMillis = 0
        orders.tipsReceiptPolls = 2
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()
}

/** The seeded restaurant the kit's orders come from (Moscow's, on Tverskaya). */
const val RESTAURANT = 11

/**
 * Only delivery orders get the address and point; other types get null for both. The customer is
 * the returning user whose session launch installs, and the order is then advanced steps times, so
 * steps = 2 gives two advances.
 */
fun place(type: String, vararg items: OrdersState.Item, steps: Int = 0): OrdersState.ShopOrder = orders.place(
    type, RESTAURANT, "Ленинский проспект, 30".takeIf { type == "delivery" },
    OrdersState.Point(55.709, 37.588).takeIf { type == "delivery" }, items.toList()
).also { order -> order.customer = "returning"; repeat(steps) { orders.advance(order) } }

fun item(id: Int, name: String, count: Int = 1, price: Float = 300f) = OrdersState.Item(id, name, count, price)

/** A push that names the order opens it on the main screen; the launcher leads a returning user home. */
private fun launch(orderId: Int? = null) {
    TestBackend.backend
    returningUser()
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // With an order id the launcher intent carries the push's extras: action show_order and the id
    // as a string.
    orderId?.let { intent.putExtra("action", "show_order").putExtra("order_id", "$it") }
    main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    // Without an order, home loads asynchronously, so the wait moves the clock too; with an order
    // there is no wait and the idle below lets the push open it.
    if (orderId == null) TestBackend.await(advanceClock = true) {
        (top() as? MainFragment)?.childFragmentManager?.findFragmentById(R.id.main_container) is HomeFragment
    }
    idle()
}

/** The app started from a push that names the order. */
fun openOrder(id: Int): Fragment {
    launch(id)
    // The order screen lives in MainFragment's main_container, not in the activity's container.
    return top().childFragmentManager.findFragmentById(R.id.main_container)!!
}

/** The app started, then the screen opened through its router. */
fun open(screen: Screen): Fragment {
    launch()
    return navigate(screen)
}

/** The screen opened through the router of the app already started. */
fun navigate(screen: Screen): Fragment {
    (RuntimeEnvironment.getApplication() as ObterelApplication).getAppComponent()!!.router().navigateTo(screen)
    idle()
    return top()
}

/**
 * Throws if the activity's container holds no fragment.
 */
fun top(): Fragment = main.get().supportFragmentManager.findFragmentById(R.id.container)!!

/**
 * Runs the main looper for 16 ms of its clock, so posted and delayed work due in that span runs.
 */
fun idle() = ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)

/** Waits for the background calls; the screens' due timers fire meanwhile. */
fun await(condition: () -> Boolean) {
    val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
    while (true) {
        // triggerActions runs only what is already due and moves no time, so later timers come due
        // only through tick or an explicit advanceTimeBy.
        clock.triggerActions()
        idle()
        if (condition()) return
        // Gives up after 30 seconds of real time; the sleep gives background threads time to
        // answer.
        check(System.nanoTime() < end) { "condition not met in time" }
        Thread.sleep(20)
    }
}

fun tick(seconds: Long) {
    // Moving the clock runs every timer due within the span, then the looper handles what they
    // posted.
    clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
    idle()
}

fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

fun Fragment.text(id: Int): String = find<TextView>(id).text.toString()

/**
 * isShown is false when the view or any ancestor is not visible.
 */
fun Fragment.shown(id: Int): Boolean = find<View>(id).isShown

fun Fragment.click(id: Int) {
    // Idling after the click lets work the click posts run before the caller looks.
    find<View>(id).performClick()
    idle()
}

/**
 * Valid only while the latest dialog is an AlertDialog.
 */
val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog

fun confirm() {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()
}

/** The lines of the backend's carts: product names and counts. */
fun cartLines(): Set<Pair<String?, Int>> = TestBackend.backend.state.let { state ->
    synchronized(state) { state.carts.values.flatMap { it.toCart(state).items } }.map { it.name to it.count }.toSet()
}
