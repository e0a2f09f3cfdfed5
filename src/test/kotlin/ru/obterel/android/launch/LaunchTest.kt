/*
 * Starts MainActivity from its launch intent under Robolectric and checks where the start of the
 * app leads. Onboarding comes on the first launch, and the sign-in start screen comes with a
 * target. A cart with items opens the cart, a login requirement gives a start screen without skip,
 * and failed settings and cart requests still end on the main screen. launch() builds a new
 * activity and drives the main looper until the container holds the expected fragment, and touch()
 * replays presses on the onboarding pager. Each test shapes the backend settings, app cache and
 * credential store first, then launches.
 */
package ru.obterel.android.launch

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import backend.CartState
import model.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.obterel.android.MainActivity
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.fragment.MainFragment
import tutorial.TutorialFlowFragment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    private val backend get() = TestBackend.backend
    private val app get() = RuntimeEnvironment.getApplication() as ObterelApplication
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Every test starts from these settings; a test that needs other values replaces them
        // before launching.
        backend.state.settings = Settings(hasReferralProgram = true, bonusSettings = Settings.BonusSettings(isEnabled = true))
    }

    /**
     * The predicate receives whatever fragment is in the container, possibly null, and is checked
     * again after each looper step until it holds.
     */
    private fun launch(until: (Fragment?) -> Boolean): Fragment {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitFor { until(screen()) }
        return screen()!!
    }

    private fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    private fun waitFor(condition: () -> Boolean) {
        // The deadline is 60 seconds in nanoseconds; past it, check() throws IllegalStateException
        // with this message.
        val end = System.nanoTime() + 60_000_000_000
        while (!condition()) {
            check(System.nanoTime() < end) { "condition not met in time" }
            // Each round moves the main looper's clock 100 ms forward and runs the tasks and
            // timers that come due; the short real sleep gives background threads time to post
            // their responses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Gives null for any other fragment, and for a start screen without that argument.
     */
    private fun Fragment?.loginTarget(): String? =
        (this as? login.SmsFragment)?.requireArguments()?.getString("ru.goulash.sytyikorol.LoginFlowFragment.ARG_SCREEN")

    private fun touch(view: View, action: Int, x: Float) {
        // The frames Robolectric does not draw: the pager's scroll to its page settles.
        repeat(2) { view.computeScroll() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Down and event times are 0 and y is fixed at 100, so only the action and the horizontal
        // position change; the pager judges the touch by x.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0))
        // Drains the looper, so the pager's reaction to the event has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstLaunchShowsOnboardingAndTheNextLaunchSkipsIt() {
        // Reaching the tutorial sets the flag in the app cache, and the second launch below, in
        // the same app, reads it.
        launch { it is TutorialFlowFragment }
        assertTrue(app.getAppComponent()!!.appCache().hasSeenOnboarding)

        // A new cart (status "0") and no token: the start screen, aiming at the main screen.
        assertEquals("main", launch { it is login.SmsFragment }.loginTarget())
    }

    @Test
    fun onboardingStoriesAdvanceAndEveryExitGoesToDelivery() {
        launch { it is TutorialFlowFragment }
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        // The onboarding has five story pages.
        assertEquals(5, pager.adapter!!.count)

        // Stories advance on their own: 11 simulated seconds move the pager from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(1, pager.currentItem)
        val width = activity.resources.displayMetrics.widthPixels.toFloat()
        // A tap 5 pixels from the right edge steps forward, and one 5 pixels from the left edge
        // steps back.
        touch(pager, MotionEvent.ACTION_DOWN, width - 5)
        touch(pager, MotionEvent.ACTION_UP, width - 5)
        assertEquals(2, pager.currentItem)
        touch(pager, MotionEvent.ACTION_DOWN, 5f)
        touch(pager, MotionEvent.ACTION_UP, 5f)
        assertEquals(1, pager.currentItem)

        // A press holds the story; a drag lets it go on.
        touch(pager, MotionEvent.ACTION_DOWN, width / 2)
        // While the press is held, 15 seconds pass and the page does not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertEquals(1, pager.currentItem)
        touch(pager, MotionEvent.ACTION_UP, width / 2 + 100)
        // A short tap in the middle steps nowhere, and the story goes on to the next page.
        touch(pager, MotionEvent.ACTION_DOWN, width / 2)
        touch(pager, MotionEvent.ACTION_UP, width / 2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(2, pager.currentItem)

        activity.findViewById<View>(R.id.next_button).performClick()
        assertEquals(3, pager.currentItem)
        // Skip leaves onboarding from any page and, like the other exits, lands on the start
        // screen aimed at delivery.
        activity.findViewById<View>(R.id.skip).performClick()
        waitFor { screen() is login.SmsFragment }
        assertEquals("delivery", screen().loginTarget())
    }

    @Test
    fun aCartWithItemsOpensTheCart() {
        // Onboarding is marked as seen and a token is stored, so the launch passes both the
        // tutorial and the start screen.
        app.getAppComponent()!!.appCache().hasSeenOnboarding = true
        val credentials = app.getAppComponent()!!.credentialStore()
        credentials.token = "session"
        // The backend cart is found by the device token, the same one the app holds, so the line
        // added below is in the cart the app receives.
        val cart = backend.state.cartOf(credentials.deviceToken())
        cart.lines += CartState.Line(102, emptyList(), 2)

        // The main screen at the cart, which opens the cart over it.
        launch { it is ru.obterel.android.view.fragment.CartDeliveryFragment }
        assertEquals(cart.id, app.getAppComponent()!!.appCache().cartId)
    }

    @Test
    fun loginRequiredOpensTheStartScreenWithoutSkip() {
        app.getAppComponent()!!.appCache().hasSeenOnboarding = true
        // Replaces setUp's settings entirely, so only the login requirement is set.
        backend.state.settings = Settings(requiresLogin = true)

        val start = launch { it is login.SmsFragment }
        assertFalse(start.requireArguments().getBoolean("ru.goulash.sytyikorol.extra.ARG_CAN_SKIP"))
    }

    @Test
    fun settingsAndCartErrorsStillEndOnTheMainScreen() {
        app.getAppComponent()!!.appCache().hasSeenOnboarding = true
        app.getAppComponent()!!.credentialStore().token = "session"
        // Each failNext covers only the next request to that path, so the settings and cart
        // requests each fail once during this launch.
        backend.failNext("info/settings", 500)
        backend.failNext("cart", 500)

        // Waiting also for no arguments and a single back-stack entry keeps an earlier state, with
        // more entries, from ending the wait.
        val main = launch { it is MainFragment && it.arguments == null && activity.supportFragmentManager.backStackEntryCount == 1 }
        assertNull((main as MainFragment).action)
    }
}
