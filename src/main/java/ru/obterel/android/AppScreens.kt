package ru.obterel.android

import android.os.Bundle
import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.obterel.android.feature.login.LoginFromCartFragment
import ru.obterel.android.feature.login.sms.SmsFragment
import tutorial.TutorialFlowFragment
import ru.obterel.android.view.fragment.FeedbackFragment
import ru.obterel.android.view.fragment.MainFragment

/**
 * The app's screens, as its router opens them.
 */
object AppScreens {

    fun mainScreen() = FragmentScreen("main") { MainFragment() }

    /** The main screen, opened at what a push or a link asks for. */
    fun navigationScreen(
        action: MainActivity.NavigationAction,
        orderId: Int? = null,
        categoryId: Int? = null,
        productId: Int? = null,
        feedback: Bundle? = null,
        isExternalPayment: Boolean = false
    ) = FragmentScreen("main") {
        MainFragment.newInstance(action, orderId, categoryId, productId, feedback, isExternalPayment)
    }

    fun feedbackScreen(deepLink: String) = FragmentScreen("feedback") { FeedbackFragment.newInstance(deepLink) }

    /** The onboarding stories; the bonus and referral pages only when those programs run. */
    fun programsScreen(hasReferralProgram: Boolean, hasBonusProgram: Boolean) =
        FragmentScreen("onboarding") { TutorialFlowFragment.newInstance(hasReferralProgram, hasBonusProgram) }

    /**
     * The sign-in flow: the phone, then the code; then screen ("delivery", "main", "banners"), or
     * back with the result for any other screen. sourceScreen names the screen that sent the user.
     */
    fun startScreen(screen: String, showNavBar: Boolean, canSkip: Boolean, sourceScreen: String) =
        FragmentScreen("login") { login.SmsFragment.newInstance(screen, showNavBar, canSkip, sourceScreen) }

    /** The phone screen of the sign-in flow. */
    fun loginFlowScreen(showNavBar: Boolean, canSkip: Boolean) =
        FragmentScreen("login_phone") { LoginFromCartFragment.newInstance(showNavBar, canSkip) }

    /** The code screen of the sign-in flow; type: the AuthType's ordinal. */
    fun smsScreen(phone: String, showNavBar: Boolean, type: Int) =
        FragmentScreen("login_code") { SmsFragment.newInstance(phone, showNavBar, type) }

    /** Choosing how the order is delivered. */
    fun deliveryScreen() = screenOf("delivery", "ru.obterel.android.view.activity.SelectDeliveryFlowFragment",
        bundleOf("ru.goulash.sytyikorol.extra.NAVIGATION.CAN_BACK" to false))

    /** The promo stories. */
    fun bannersScreen() = screenOf("banners", "ru.obterel.android.view.fragment.banners.BannerPagerFragment", Bundle())

    /** The user agreement. */
    fun termsScreen() = screenOf("terms", "ru.obterel.android.view.fragment.AgreementFragment", bundleOf("show_button" to false))

    /**
     * A screen named by its class, with the arguments its own newInstance gives it: for the
     * screens of other parts of the app that this one opens.
     */
    private fun screenOf(key: String, className: String, arguments: Bundle) = FragmentScreen(key) { factory ->
        factory.instantiate(AppScreens::class.java.classLoader!!, className).apply { this.arguments = arguments }
    }
}
