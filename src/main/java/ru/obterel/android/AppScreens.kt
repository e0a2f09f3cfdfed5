package ru.obterel.android

import android.os.Bundle
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.obterel.android.view.fragment.CartDeliveryFragment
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

    /** The cart. */
    fun cart() = FragmentScreen("cart") { CartDeliveryFragment() }

    /** The home screen: the main screen, at the catalog. */
    fun home() = mainScreen()

    /** The checkout, after the cart. */
    fun cartConfirmation() = screenOf("cart_confirmation", "ru.obterel.android.view.fragment.CartConfirmationFragment", Bundle())

    /**
     * A screen named by its class, with the arguments its own newInstance gives it: for the
     * screens of other parts of the app that this one opens.
     */
    private fun screenOf(key: String, className: String, arguments: Bundle) = FragmentScreen(key) { factory ->
        factory.instantiate(AppScreens::class.java.classLoader!!, className).apply { this.arguments = arguments }
    }
}
