package ru.obterel.android

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentFactory
import com.github.terrakok.cicerone.androidx.FragmentScreen
import iteminfo.CartItemInfo
import ru.obterel.android.feature.order.current.OrderFragmentRemake
import ru.obterel.android.model.PaymentTypeModel
import ru.obterel.android.view.fragment.CourierPositionFragment
import ru.obterel.android.view.fragment.FinishedOrderFragment
import ru.obterel.android.view.fragment.OrdersHistoryFragment
import ru.obterel.android.view.fragment.TipsFragment
import ru.obterel.android.view.fragment.TipsReceiptFragment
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

    /** The main screen, where the menu is. */
    fun toMain() = mainScreen()

    /** An order under way, followed on its screen. */
    fun orderScreen(orderId: Int) = FragmentScreen("order") { OrderFragmentRemake.newInstance(orderId, false) }

    /** A finished or cancelled order. */
    fun alternateOrderScreen(orderId: Int) = FragmentScreen("finished_order") { FinishedOrderFragment.newInstance(orderId, false) }

    /** The customer's orders; with an order id, that order opens over them. */
    fun ordersHistoryScreen(orderId: Int? = null) = FragmentScreen("orders_history") { OrdersHistoryFragment.newInstance(orderId) }

    /** The courier of the order on a full-screen map. */
    fun courierPosition(orderNumber: String) =
        FragmentScreen("courier_position") { CourierPositionFragment.newInstance(true, orderNumber) }

    /** Tips for the order, paid in one of the ways. */
    fun tipsScreen(orderId: Int, types: List<PaymentTypeModel>) = FragmentScreen("tips") { TipsFragment.newInstance(orderId, types) }

    /** The receipt of the tips paid for the order. */
    fun tipsReceiptScreen(orderId: Int) = FragmentScreen("tips_receipt") { TipsReceiptFragment.newInstance(orderId) }

    /** The screen name the product card is opened from, when it is opened out of an order. */
    const val SEARCH_DISH_DIALOG = "ru.obterel.android.feature.catalog.screens.home.dialog.search.SearchDishDialog"

    /**
     * The product card (the catalog's dialog, made by its class name), with what it opens for and
     * the screen it is opened from.
     */
    fun cartItemDialog(info: CartItemInfo, fromScreen: String): DialogFragment =
        (FragmentFactory().instantiate(AppScreens::class.java.classLoader!!, CART_ITEM_DIALOG) as DialogFragment).apply {
            arguments = bundleOf("ru.goulash.sytyikorol.FROM_SCREEN" to fromScreen, "ru.goulash.sytyikorol.INFO" to info)
        }

    private const val CART_ITEM_DIALOG = "ru.obterel.android.feature.catalog.screens.item.CartItemDialog"
}
