/*
 * Checks how MainActivity turns a start intent into its first screen, whether the intent carries
 * plain push extras, namespaced navigation extras or a link in its data. Each case builds the
 * launcher intent and adds extras or a Uri. open() then starts a fresh activity, lets the main
 * looper run and returns the fragment in R.id.container. A routed MainFragment is judged by its
 * argument bundle. open() ends any earlier activity before building the next one, so only one
 * routing run is live at a time.
 */
package ru.obterel.android

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.fragment.FeedbackFragment
import ru.obterel.android.view.fragment.MainFragment

@RunWith(RobolectricTestRunner::class)
class PushAndLinkRoutingTest {

    /**
     * Holds the activity of the latest open(); being lateinit lets the first open() tell through
     * isInitialized that there is nothing to tear down.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // Reads the backend before any activity starts, so the replacement is in place when the
        // app first calls it; the value is not kept.
        TestBackend.backend
    }

    private fun launcher(): Intent {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test at once if the package has no launcher activity.
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    private fun open(intent: Intent): Fragment {
        // The launch screen of an earlier start would go on routing the app; it ends with its activity.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // setup() runs create, start, resume and visible, so the activity has handled the intent
        // before shown() reads the container.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return shown()
    }

    private fun shown(): Fragment {
        // Fragment transactions posted during startup commit only when the main looper runs;
        // without idling, the container could still be empty and the !! would throw.
        ShadowLooper.idleMainLooper()
        return controller.get().supportFragmentManager.findFragmentById(R.id.container)!!
    }

    /**
     * The cast fails the test when routing picked some other screen, so every args() call also
     * asserts that the screen is the main one.
     */
    private fun Fragment.args(): Bundle = (this as MainFragment).requireArguments()

    /** The main screen as the app's own start opens it: at the launch screen. */
    private fun Fragment.isAppStart() = (this as MainFragment).action == MainActivity.NavigationAction.APP_LAUNCH

    @Test
    fun plainActionExtrasOpenTheirScreenAndNonNumericIdsBecomeNull() {
        // Plain extras carry strings: the action comes out upper-cased ("show_order" becomes
        // "SHOW_ORDER") and "15" becomes the int 15; with no feedback push, ARG_FEEDBACK still
        // holds a bundle whose URL is empty.
        val order = open(launcher().putExtra("action", "show_order").putExtra("order_id", "15")).args()
        assertEquals("SHOW_ORDER", order.getString(MainFragment.ARG_ACTION))
        assertEquals(15, order.getInt(MainFragment.ARG_ORDER_ID))
        assertEquals("", order.getBundle(MainFragment.ARG_FEEDBACK)!!.getString("ru.goulash.sytyikorol.extra.FEEDBACK_PUSH.URL"))

        // "12a" does not parse as a number, so the product id key is left out entirely rather than
        // set to zero.
        val product = open(launcher().putExtra("action", "product").putExtra("product_id", "12a")).args()
        assertEquals("SHOW_PRODUCT", product.getString(MainFragment.ARG_ACTION))
        assertFalse(product.containsKey(MainFragment.ARG_PRODUCT_ID))
    }

    @Test
    fun launchOrUnknownActionsFallThroughToTheMainScreen() {
        // Both the explicit launch action and an action the app does not know end on the main
        // screen in its app-start mode.
        assertTrue(open(launcher().putExtra("action", "app_launch")).isAppStart())
        assertTrue(open(launcher().putExtra("action", "unknown")).isAppStart())
    }

    @Test
    fun feedbackPushOpensTheFeedbackScreenAheadOfTheAction() {
        // The feedback bundle goes under the namespaced FEEDBACK_PUSH key; although an action is
        // also given, the feedback screen wins and takes the bundle's URL as its deep link.
        val feedback = bundleOf("ru.goulash.sytyikorol.extra.FEEDBACK_PUSH.URL" to "https://example.org/rate")
        val screen = open(
            launcher()
                .putExtra("ru.goulash.sytyikorol.extra.NAVIGATION.FEEDBACK_PUSH", feedback)
                .putExtra("ru.goulash.sytyikorol.extra.NAVIGATION.ACTION", "show_order")
        )
        assertEquals("https://example.org/rate", (screen as FeedbackFragment).deepLink)
    }

    @Test
    fun departmentRatingPushOpensTheFeedbackPageWithItsUrl() {
        // The feedback page for a department appears only after a later step, so the test waits
        // for FeedbackFragment instead of reading the container right after open().
        open(launcher().putExtra("action", "rate_department").putExtra("department_url", "https://example.org/department/21"))
        TestBackend.await { shown() is FeedbackFragment }
        assertEquals("https://example.org/department/21", (shown() as FeedbackFragment).deepLink)
    }

    @Test
    fun namespacedActionCarriesIntIds() {
        // Namespaced extras carry ids as Int rather than as strings, and the id passes through
        // unchanged: 7 in, 7 in ARG_CATEGORY_ID.
        val args = open(
            launcher()
                .putExtra("ru.goulash.sytyikorol.extra.NAVIGATION.ACTION", "category")
                .putExtra("ru.goulash.sytyikorol.extra.NAVIGATION.CATEGORY_ID", 7)
        ).args()
        assertEquals("SHOW_CATEGORY", args.getString(MainFragment.ARG_ACTION))
        assertEquals(7, args.getInt(MainFragment.ARG_CATEGORY_ID))
    }

    @Test
    fun paymentResultLinksOpenTheOrderAsExternalPayment() {
        // A 3DS result path with success=1 opens the order and flags it as paid outside the app.
        val threeDs = open(launcher().setData(Uri.parse("https://shop.example/API/cart/payment3dsResult?success=1"))).args()
        assertEquals("SHOW_ORDER", threeDs.getString(MainFragment.ARG_ACTION))
        assertTrue(threeDs.getBoolean(MainFragment.ARG_EXTERNAL_PAYMENT))

        // A paymentResult path also opens the order, even without a success parameter.
        val result = open(launcher().setData(Uri.parse("https://shop.example/paymentResult?id=3"))).args()
        assertEquals("SHOW_ORDER", result.getString(MainFragment.ARG_ACTION))

        // With a lower-case path and success=0, the link is not taken as a payment result and
        // falls through to the app start.
        assertTrue(open(launcher().setData(Uri.parse("https://shop.example/api/cart/payment3dsresult?success=0"))).isAppStart())
    }

    @Test
    fun productLinkOpensTheProductFromItsLastSegment() {
        // The product id is the leading number of the last path segment, so "123-pizza" gives 123,
        // while a segment with no leading number such as "pizza" falls back to the app start.
        val args = open(launcher().setData(Uri.parse("https://shop.example/moscow/product/123-pizza"))).args()
        assertEquals("SHOW_PRODUCT", args.getString(MainFragment.ARG_ACTION))
        assertEquals(123, args.getInt(MainFragment.ARG_PRODUCT_ID))

        assertTrue(open(launcher().setData(Uri.parse("https://shop.example/moscow/product/pizza"))).isAppStart())
    }

    @Test
    fun aNewIntentRoutesAgain() {
        open(launcher())
        // newIntent hands the intent to the running activity, which routes again; shown() idles
        // the looper so that the replacing fragment is in place.
        controller.newIntent(launcher().putExtra("action", "show_order"))
        assertEquals("SHOW_ORDER", shown().args().getString(MainFragment.ARG_ACTION))
    }
}
