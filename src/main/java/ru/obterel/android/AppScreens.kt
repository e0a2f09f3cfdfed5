/*
 * Builds every screen the app's Cicerone router opens; each function returns a FragmentScreen or
 * ActivityScreen holding a key and a lambda. Nothing is created at the call: the navigator runs
 * the lambda each time it needs the fragment, so every opening gets a new instance built from the
 * arguments captured then. Screens whose classes are not imported here are made from a class name
 * by a FragmentFactory, through screenOf or cartItemDialog, so a renamed class fails only at run
 * time. Some keys repeat: "main" serves mainScreen and navigationScreen, "login" serves login and
 * startScreen, and "info_page" serves every infoPage type.
 */
package ru.obterel.android

import android.os.Bundle
import android.content.Intent
import android.provider.Settings
import androidx.core.os.bundleOf
import catalog.ComboModifier
import ru.obterel.android.view.fragment.SelectorOfComboMenuItemsFragment
import com.github.terrakok.cicerone.androidx.ActivityScreen
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.obterel.android.feature.bonus.details.BonusDetailsFragment
import ru.obterel.android.feature.bonus.registration.RegistrationBonusFragment
import ru.obterel.android.view.fragment.AgreementFragment
import ru.obterel.android.view.fragment.BonusProgramFragment
import vg.InfoPageType
import model.Department
import ru.obterel.android.feature.burger.departments.DepartmentsListFragment
import ru.obterel.android.view.activity.DepartmentsInfoFlowFragment
import ru.obterel.android.view.fragment.DepartmentsMapFragment
import ru.obterel.android.feature.address.screen.city.SelectCityFragment
import ru.obterel.android.feature.address.screen.map.SelectAddressOnMapFragment
import ru.obterel.android.view.activity.SelectDeliveryFlowFragment
import ru.obterel.android.view.fragment.CartDeliveryFragment
import ru.obterel.android.feature.login.LoginFromCartFragment
import ru.obterel.android.feature.login.sms.SmsFragment
import tutorial.TutorialFlowFragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentFactory
import iteminfo.CartItemInfo
import ru.obterel.android.feature.order.current.OrderFragmentRemake
import ru.obterel.android.model.PaymentTypeModel
import ru.obterel.android.view.fragment.CourierPositionFragment
import ru.obterel.android.view.fragment.FinishedOrderFragment
import ru.obterel.android.view.fragment.OrdersHistoryFragment
import ru.obterel.android.view.fragment.TipsFragment
import ru.obterel.android.view.fragment.TipsReceiptFragment
import ru.obterel.android.feature.profile.EditProfileFlowFragment
import ru.obterel.android.view.fragment.FeedbackFragment
import ru.obterel.android.view.fragment.banners.BannerPagerFragment
import ru.obterel.android.view.fragment.MainFragment
import ru.obterel.android.view.fragment.MessagesFragment
import ru.obterel.android.view.fragment.SavedAddressesRedesignFragment

/**
 * The app's screens, as its router opens them.
 */
object AppScreens {

    /**
     * Opens MainFragment with no arguments, so it shows its default state. home() and toMain()
     * return this screen, and it shares the "main" key with navigationScreen.
     */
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
        // All six values go to newInstance unchanged, defaults included. notifications() passes
        // only SHOW_CHAT, so the order, category and product ids and the feedback bundle arrive as
        // null, and isExternalPayment arrives as false.
        MainFragment.newInstance(action, orderId, categoryId, productId, feedback, isExternalPayment)
    }

    /**
     * The deep link goes to FeedbackFragment exactly as the caller passed it. Nothing here parses
     * or checks it, and every link shares the one "feedback" key.
     */
    fun feedbackScreen(deepLink: String) = FragmentScreen("feedback") { FeedbackFragment.newInstance(deepLink) }

    /** The bonus card: its balance, level and code; after a registration it greets the user. */
    fun bonusDetails(isAfterRegistration: Boolean = false) =
        FragmentScreen("bonus_details") { BonusDetailsFragment.newInstance(isAfterRegistration) }

    /**
     * create() takes no arguments, so this screen is the same from every caller, unlike
     * bonusDetails, which passes whether a registration just happened.
     */
    fun registrationBonus() = FragmentScreen("registration_bonus") { RegistrationBonusFragment.create() }

    /** The bonus program's items and rules. */
    fun bonusProgramInfo() = FragmentScreen("bonus_program") { BonusProgramFragment.create() }

    /** An info page, such as the bonus card's. */
    fun bonusCard(type: InfoPageType) = FragmentScreen("info_page_${type.value}") { AgreementFragment.newInstance(type, false) }

    /** The restaurants of the current city, on the map or in the list. */
    fun departmentsScreen() = FragmentScreen("departments") { DepartmentsInfoFlowFragment() }

    /**
     * The departments are handed to the map fragment as given. Nothing is loaded here, so the
     * caller must already have them; the list screen below takes the same list.
     */
    fun mapScreen(departments: List<Department>) =
        FragmentScreen("departments_map") { DepartmentsMapFragment.newInstance(departments) }

    /**
     * Takes the same list as mapScreen but shows it as a list. The keys "departments_map" and
     * "departments_list" differ, so the router tells the two screens apart.
     */
    fun listScreen(departments: List<Department>) =
        FragmentScreen("departments_list") { DepartmentsListFragment.newInstance(departments) }

    /** Choosing how the order is delivered: loads the cities, then the city list or the address map. */
    fun deliveryScreen() = FragmentScreen("delivery") { SelectDeliveryFlowFragment.newInstance(canBack = false) }

    /** The address map; canBack lets the user leave it without choosing. After the city list, which
     * asked for the location already, it does not ask again. */
    fun addressSelection(canBack: Boolean = false, isModal: Boolean = false, cityFragmentWasShown: Boolean = false) = FragmentScreen("address_selection") {
        // checkStop is the inverse of isModal. With the defaults, canBack is false and checkStop
        // is true; a modal opening (isModal true) passes checkStop false. cityFragmentWasShown
        // passes through by name.
        SelectAddressOnMapFragment.newInstance(canBack, checkStop = !isModal, cityFragmentWasShown = cityFragmentWasShown)
    }

    /** The city list; with a current city the choice goes back to the caller as a result. */
    fun cityScreen(currentCityId: Int?) = FragmentScreen("city") { SelectCityFragment.newInstance(currentCityId) }

    /** The system's location settings. */
    fun createLocationSettings() = ActivityScreen("location_settings") { Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS) }

    /** The promo pages as stories, starting at the page with the id page. */
    fun pages(page: Int, pageIdArray: IntArray) = FragmentScreen("pages") { BannerPagerFragment.newInstance(page, pageIdArray) }

    /** The customer's messages: the main screen opened at them, as a message's push opens it. */
    @Suppress("UNUSED_PARAMETER")
    fun notifications(canGoBack: Boolean) = navigationScreen(MainActivity.NavigationAction.SHOW_CHAT)

    /** The cart. */
    fun cart() = FragmentScreen("cart") { CartDeliveryFragment() }

    /** The home screen: the main screen, at the catalog. */
    fun home() = mainScreen()

    /** The items of a combo group, to choose one; the choice goes back as "selected_combo_modifier". */
    fun comboModifiers(models: List<ComboModifier>, groupTitle: String) =
        FragmentScreen("combo_modifiers") { SelectorOfComboMenuItemsFragment.newInstance(models, groupTitle) }

    /** The sign-in flow, then the screen named screen; sourceScreen names the screen that sent the user. */
    fun login(screen: String, showNavBar: Boolean, canSkip: Boolean, sourceScreen: String) = screenOf(
        "login", "login.SmsFragment", bundleOf(
            "ru.goulash.sytyikorol.LoginFlowFragment.ARG_SCREEN" to screen,
            "ru.goulash.sytyikorol.extra.ARG_SHOW_NAV_BAR" to showNavBar,
            "ru.goulash.sytyikorol.extra.ARG_CAN_SKIP" to canSkip,
            "ru.goulash.sytyikorol.extra.ARG_SOURCE_SCREEN" to sourceScreen
        )
    )

    /** The checkout, after the cart. */
    fun cartConfirmation() = screenOf("cart_confirmation", "ru.obterel.android.view.fragment.CartConfirmationFragment", Bundle())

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
    /** The main screen, where the menu is. */
    fun toMain() = mainScreen()

    /** An order under way, followed on its screen. */
    fun orderScreen(orderId: Int) = FragmentScreen("order") { OrderFragmentRemake.newInstance(orderId, false) }

    /** A finished or cancelled order. */
    fun finishedOrderScreen(orderId: Int) = FragmentScreen("finished_order") { FinishedOrderFragment.newInstance(orderId, false) }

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
            // The dialog is made directly with a new FragmentFactory and this object's class
            // loader, not as a router screen, and the caller shows it. Setting the arguments in
            // apply, right after creation, puts them in place before the dialog is added. bundleOf
            // throws IllegalArgumentException if info's type is not one a Bundle can hold.
            arguments = bundleOf("ru.goulash.sytyikorol.FROM_SCREEN" to fromScreen, "ru.goulash.sytyikorol.INFO" to info)
        }

    /**
     * The catalog's dialog is named only by this string, so moving or renaming that class makes
     * instantiate throw when cartItemDialog runs. As a const it is inlined where used, so its
     * place below cartItemDialog does not matter.
     */
    private const val CART_ITEM_DIALOG = "ru.obterel.android.feature.catalog.screens.item.CartItemDialog"

    /** The user's profile, to edit or to remove from the device. */
    fun editProfileScreen() = FragmentScreen("edit_profile") { EditProfileFlowFragment() }

    /**
     * Created with the no-argument constructor, so the saved addresses fragment gets no arguments
     * from here, and every opening builds a new one.
     */
    fun savedAddressesScreen() = FragmentScreen("saved_addresses") { SavedAddressesRedesignFragment() }

    /** An info page (agreement, privacy policy, bonus card rules). */
    fun infoPage(type: InfoPageType) = FragmentScreen("info_page") { AgreementFragment.newInstance(type, false) }

    /** The support chat. */
    fun messagesScreen() = FragmentScreen("messages") { MessagesFragment() }
}
