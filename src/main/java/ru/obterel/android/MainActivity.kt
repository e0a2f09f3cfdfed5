/*
 * Routes the intents that start or reach the activity to app screens, and passes one activity
 * result on to the fragment that handles it. onCreate (first start only) and onNewIntent both call
 * handleIntent. It tries these in order: flat push extras through handleActionExtras, a feedback
 * bundle, the namespaced navigation action, and the intent's data URL. If none applies, it opens
 * the launch screen. Each branch that navigates returns, so one intent opens one screen.
 * NavigationAction maps push action strings to the destinations built by
 * AppScreens.navigationScreen. onCreate also schedules daily periodic work that runs
 * SendPushTokenWorker.
 */
package ru.obterel.android

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import base.BaseFragment
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartPaymentFragment
import ru.obterel.android.view.base.BaseActivity
import ru.obterel.android.view.fragment.MainFragment
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener hands back the insets it receives, without consuming or changing them.
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { _, insets -> insets }

        // After a recreation savedInstanceState is non-null and the screens are restored, so
        // routing the same intent again would navigate a second time.
        if (null == savedInstanceState) {
            handleIntent(intent)
        }

        // Runs on every onCreate, recreations included; the unique-work policy in
        // enqueueSendTokenWork decides what happens to a request already scheduled.
        enqueueSendTokenWork()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent for the running activity goes through the same routing; a null intent is
        // ignored.
        intent?.let { handleIntent(it) }
    }

    override fun onPause() {
        // The handler is paused before super.onPause and resumed after super.onResume, so it runs
        // only inside that window.
        pauseResumeHandler().pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        pauseResumeHandler().resume()
    }

    /** Shows or hides the main screen's bottom navigation, when the main screen is shown. */
    fun setBottomNavigationVisible(visible: Boolean) {
        (supportFragmentManager.findFragmentById(fragmentContainerId()) as? MainFragment)?.setBottomNavigationVisible(visible)
    }

    fun hideBottomNavigation() = setBottomNavigationVisible(false)

    @Suppress("LongMethod", "ReturnCount", "ComplexCondition", "CyclomaticComplexMethod")
    private fun handleIntent(intent: Intent) {
        // Flat push extras take precedence; true means a screen other than APP_LAUNCH was already
        // opened.
        if (handleActionExtras(intent)) return

        val action = NavigationAction.fromPushAction(
            intent.getStringExtra("ru.goulash.sytyikorol.extra.NAVIGATION.ACTION")
        )
        // This check comes before the action read above, so a feedback bundle wins over any
        // action. The feedback screen is opened with forward, not navigate.
        if (intent.hasExtra("ru.goulash.sytyikorol.extra.NAVIGATION.FEEDBACK_PUSH")) {
            handleFeedbackPush(intent.getBundleExtra("ru.goulash.sytyikorol.extra.NAVIGATION.FEEDBACK_PUSH"))
            return
        }

        // Int.MIN_VALUE is the default for any absent id extra. APP_LAUNCH falls through to the
        // URL checks and then the launch screen.
        if (action != null && action != NavigationAction.APP_LAUNCH) {
            router().navigate(
                AppScreens.navigationScreen(
                    action = action,
                    orderId = intent.getIntExtra("ru.goulash.sytyikorol.extra.NAVIGATION.ORDER_ID", Int.MIN_VALUE),
                    categoryId = intent.getIntExtra("ru.goulash.sytyikorol.extra.NAVIGATION.CATEGORY_ID", Int.MIN_VALUE),
                    productId = intent.getIntExtra("ru.goulash.sytyikorol.extra.NAVIGATION.PRODUCT_ID", Int.MIN_VALUE),
                    feedback = intent.getBundleExtra("ru.goulash.sytyikorol.extra.NAVIGATION.FEEDBACK_PUSH")
                )
            )
            return
        }

        val url = intent.data?.toString()
        if (url != null) {
            // A 3-D Secure return counts only with success=1. For example,
            // '.../api/cart/payment3dsresult?success=0' skips this branch and matches none below,
            // so it ends on the launch screen.
            if (url.contains("/api/cart/payment3dsresult", ignoreCase = true) && url.contains("success=1")) {
                router().navigate(
                    AppScreens.navigationScreen(
                        action = NavigationAction.SHOW_ORDER,
                        isExternalPayment = true
                    )
                )
                return
            }

            // Any '/paymentResult' URL opens the order screen as an external payment, whatever its
            // parameters.
            if (url.contains("/paymentResult", ignoreCase = true)) {
                router().navigate(
                    AppScreens.navigationScreen(
                        action = NavigationAction.SHOW_ORDER,
                        isExternalPayment = true
                    )
                )
                return
            }

            // A product URL whose last segment has no leading digits falls through to the launch
            // screen.
            if (isProductPath(url) && openProductFromPath(url)) {
                return
            }
        }

        router().navigate(AppScreens.navigationScreen(NavigationAction.APP_LAUNCH))
    }

    private fun handleFeedbackPush(feedbackBundle: Bundle?) {
        // getString with a default gives '' when the key is missing, so the screen opens whenever
        // the bundle exists. Only a null bundle skips it.
        feedbackBundle?.getString("ru.goulash.sytyikorol.extra.FEEDBACK_PUSH.URL", "")?.let {
            router().forward(AppScreens.feedbackScreen(deepLink = it))
        }
    }

    private fun isProductPath(path: String): Boolean {
        return Regex(".*/.*/product/.*").matches(path)
    }

    private fun openProductFromPath(path: String): Boolean {
        // Only the last path segment is read. '.../product/123-burger' and '.../product/123?x=1'
        // both give 123. A trailing slash leaves an empty last segment, which returns false.
        val segments = path.split("/")
        val productId = segments[segments.size - 1].extractLeadingDigits()
        if (productId.isNotEmpty()) {
            router().navigate(
                AppScreens.navigationScreen(
                    action = NavigationAction.SHOW_PRODUCT,
                    productId = productId.toInt()
                )
            )
            return true
        }

        return false
    }

    private fun String.extractLeadingDigits(): String {
        return takeWhile(Char::isDigit)
    }

    /**
     * pushAction is compared exactly and case-sensitively against the action string found in push
     * extras.
     */
    enum class NavigationAction(val pushAction: String, private val deepLink: String) {
        APP_LAUNCH("app_launch", ""),
        SCORE_ORDER("score_order", ""),
        SHOW_ORDER("show_order", ""),
        SHOW_CATEGORY("category", "/bluda"),
        SHOW_PRODUCT("product", ""),
        SHOW_CART("app_cart", "/order/products"),
        SHOW_CHAT("show_messages", ""),
        SHOW_PUSH_FEEDBACK("rate_department", ""),
        BONUS_CARD("show_bonus_card", "");

        companion object {
            /**
             * Scans every entry; a null or unmatched value returns null, and callers treat that as
             * no action.
             */
            fun fromPushAction(value: String?): NavigationAction? {
                values().forEach {
                    if (it.pushAction == value) return it
                }
                return null
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result goes to the fragment tagged "cart_payment", among the children of the screen
        // shown: the screen fragment's child container fragment, or the screen fragment itself when
        // it has no child container (the checkout).
        if (requestCode == 42) {
            val screenFragment = supportFragmentManager
                .findFragmentById(fragmentContainerId()) as? BaseFragment
            val cartPaymentFragment = (screenFragment
                ?.childFragmentManager
                ?.findFragmentById(screenFragment.childContainerId()) ?: screenFragment)
                ?.childFragmentManager
                ?.findFragmentByTag("cart_payment") as? CartPaymentFragment
            cartPaymentFragment?.onActivityResult(requestCode, resultCode, data)
        }

        // The same result is also passed to that screen itself, which handles it.
        if (requestCode == 42) {
            val screenFragment = supportFragmentManager
                .findFragmentById(fragmentContainerId()) as? BaseFragment
            (screenFragment
                ?.childFragmentManager
                ?.findFragmentById(screenFragment.childContainerId()) ?: screenFragment)
                ?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The work runs daily, only on a connected network and when the battery is not low. Failed
     * runs are retried with linear backoff: 23, 46, 69 hours and so on. Under the fixed unique
     * name, CANCEL_AND_REENQUEUE replaces any scheduled request each time this runs, which
     * restarts the period.
     */
    private fun enqueueSendTokenWork() {
        val constraints = Constraints
            .Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(true)
            .build()

        val sendPushTokenWorkRequest =
            PeriodicWorkRequest
                .Builder(SendPushTokenWorker::class.java, 1L, TimeUnit.DAYS)
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    23L,
                    TimeUnit.HOURS
                )
                .setConstraints(constraints)
                .build()

        WorkManager.getInstance(this@MainActivity).enqueueUniquePeriodicWork(
            "goulashSendTokenWork",
            ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
            sendPushTokenWorkRequest
        )
    }

    @Suppress("LongMethod")
    private fun handleActionExtras(intent: Intent): Boolean {
        NavigationAction.fromPushAction(
            intent.getStringExtra("action")
        )?.let { action ->
            if (action != NavigationAction.APP_LAUNCH) {
                router().navigate(
                    AppScreens.navigationScreen(
                        action = action,
                        orderId = intent.getStringExtra("order_id")?.toIntOrNull(),
                        categoryId = intent.getStringExtra("category_id")?.toIntOrNull(),
                        productId = intent.getStringExtra("product_id")?.toIntOrNull(),
                        feedback = buildFeedbackBundle(intent)
                    )
                )
                return true
            }
        }
        return false
    }

    private fun buildFeedbackBundle(intent: Intent): Bundle {
        // A bundle is always built, with '' when department_url is absent, so feedback here is
        // never null.
        return bundleOf(
            "ru.goulash.sytyikorol.extra.FEEDBACK_PUSH.URL" to (intent.getStringExtra("department_url") ?: "")
        )
    }
}
