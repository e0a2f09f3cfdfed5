package ru.obterel.android

import android.os.Bundle
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.obterel.android.view.fragment.FeedbackFragment
import ru.obterel.android.view.fragment.banners.BannerPagerFragment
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

    /** The promo pages as stories, starting at the page with the id page. */
    fun pages(page: Int, pageIdArray: IntArray) = FragmentScreen("pages") { BannerPagerFragment.newInstance(page, pageIdArray) }

    /** The customer's messages: the main screen opened at them, as a message's push opens it. */
    @Suppress("UNUSED_PARAMETER")
    fun notifications(canGoBack: Boolean) = navigationScreen(MainActivity.NavigationAction.SHOW_CHAT)
}
