/*
 * Hosts the child screens in main_container, under a bottom navigation that switches between the
 * home screen and the profile. The arguments from newInstance carry an action name and optional
 * ids. On first creation only, onCreate opens an overlay through the app router for the action.
 * onViewCreated picks the first child screen whenever the container is empty. A separate Cicerone
 * router is handed to the children through getComponent. While the fragment is resumed, its
 * navigator answers every command by selecting the tab that matches whether a session token
 * exists.
 */
package ru.obterel.android.view.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.github.terrakok.cicerone.Cicerone
import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.Navigator
import com.github.terrakok.cicerone.Screen
import base.BaseFragment
import di.AppComponent
import di.ParentComponent
import navigation.Router
import provider.ComponentProvider
import ru.obterel.android.AppScreens
import ru.obterel.android.MainActivity
import ru.obterel.android.R
import ru.obterel.android.feature.bonus.BonusCardNavigation
import ru.obterel.android.feature.launch.LaunchFragment
import ru.obterel.android.feature.order.current.OrderFragmentRemake

/**
 * The app's main screen: hosts the screens the user moves between, and opens the one that a push
 * or a link asks for.
 */
class MainFragment : BaseFragment(), ComponentProvider<ParentComponent> {

    override val layoutId: Int = R.layout.fragment_main

    override fun childContainerId(): Int = R.id.main_container

    val action: MainActivity.NavigationAction?
        get() = arguments?.getString(ARG_ACTION)?.let { MainActivity.NavigationAction.valueOf(it) }

    /**
     * Returns null when the key is absent, so a stored 0 stays distinct from no value.
     */
    fun intArgument(key: String): Int? = arguments?.takeIf { it.containsKey(key) }?.getInt(key)

    /** The order a push or a link names; a missing id arrives as Int.MIN_VALUE. */
    private val orderId: Int? get() = intArgument(ARG_ORDER_ID)?.takeIf { it != Int.MIN_VALUE }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The home screen, at the category or the product that a push or a link names.
        // The app's own start (the launch action, when nothing asked for another screen) starts at
        // the launch screen, which decides where the user goes; the main screen opened later is the
        // home. A push, a payment link or the order just sent opens the order; without an id, the
        // one under way.
        val isAppStart = action == MainActivity.NavigationAction.APP_LAUNCH
        // A child restored after recreation is kept; only an empty container gets a new screen.
        if (childFragmentManager.findFragmentById(childContainerId()) == null) {
            childFragmentManager.beginTransaction()
                .replace(
                    childContainerId(),
                    when {
                        action == MainActivity.NavigationAction.SHOW_ORDER ->
                            OrderFragmentRemake.newInstance(orderId, false)
                        isAppStart -> LaunchFragment()
                        else -> HomeFragment.newInstance(intArgument(ARG_CATEGORY_ID), intArgument(ARG_PRODUCT_ID))
                    }
                )
                .commit()
        }
    }

    /** Opens the cart over this screen. */
    fun openCart() = getComponent(AppComponent::class.java).router()
        .forward(AppScreens.navigationScreen(MainActivity.NavigationAction.SHOW_CART))

    /** The child screen's main action: the rating of the last order. */
    fun openOrderRating() = getComponent(AppComponent::class.java).router()
        .forward(AppScreens.navigationScreen(MainActivity.NavigationAction.SCORE_ORDER))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored state means the fragment is being recreated, so the action's overlay is not
        // opened a second time.
        if (savedInstanceState != null) return
        // A push or a link opens what it names over this screen, once: the cart, the support chat,
        // the rating of an order, the bonus card, a restaurant's feedback page.
        when (action) {
            MainActivity.NavigationAction.SHOW_CART -> openOver(AppScreens.cart())
            MainActivity.NavigationAction.SHOW_CHAT -> openOver(AppScreens.messagesScreen())
            // Without an order id, this action opens nothing.
            MainActivity.NavigationAction.SCORE_ORDER -> orderId?.let {
                // The rating is shown as a dialog in this fragment's child manager, under the
                // given tag.
                RatingOrderRedesignFragment.newInstance(it).show(childFragmentManager, "RatingOrderRedesign")
            }
            MainActivity.NavigationAction.BONUS_CARD -> BonusCardNavigation.open(appComponent())
            // No feedback bundle opens nothing. A bundle without the URL key yields "", which
            // opens the feedback screen with an empty address, and that screen stays blank.
            MainActivity.NavigationAction.SHOW_PUSH_FEEDBACK -> arguments?.getBundle(ARG_FEEDBACK)
                ?.getString("ru.goulash.sytyikorol.extra.FEEDBACK_PUSH.URL", "")?.let { openOver(AppScreens.feedbackScreen(it)) }
            else -> Unit
        }
    }

    /** The bottom navigation: the menu (the home screen) and the profile, shown in this screen. */
    override fun setupViews() {
        requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnItemSelectedListener { item ->
            showTab(item.itemId)
            // Returning true lets the tapped item show as selected.
            true
        }
    }

    private fun showTab(itemId: Int) {
        // Every item other than the profile, including the menu, gives a new home screen with no
        // category or product.
        val tab = if (itemId == R.id.tab_profile) profileTab() else HomeFragment.newInstance(null, null)
        // Replacing drops the previous tab's fragment, so a tab's state is not kept across
        // switches.
        childFragmentManager.beginTransaction().replace(childContainerId(), tab).commit()
    }

    /**
     * The router of the screens that a tab shows (the profile's sign-in): leaving one shows the
     * profile once the user has signed in, else the menu.
     */
    private val tabs = Cicerone.create(Router())

    /**
     * Children that look up ParentComponent get the tab router, not the app's router. Each call
     * wraps the same router in a new object.
     */
    override fun getComponent(): ParentComponent = object : ParentComponent {
        override fun router() = tabs.router
    }

    override fun onResume() {
        super.onResume()
        tabs.getNavigatorHolder().setNavigator(object : Navigator {
            override fun applyCommands(commands: Array<out Command>) {
                // The commands themselves are ignored: any command shows the profile when a token
                // exists, and the menu otherwise.
                val tab = if (appComponent().credentialStore().token.isNullOrEmpty()) R.id.tab_menu else R.id.tab_profile
                // Marks the matching navigation item checked, then shows the tab directly.
                requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(tab).isChecked = true
                showTab(tab)
            }
        })
    }

    override fun onPause() {
        // Commands sent while paused have no navigator; Cicerone buffers them and applies them
        // once onResume sets the navigator again.
        tabs.getNavigatorHolder().removeNavigator()
        super.onPause()
    }

    /** The profile; a user without a session signs in there, with the bottom navigation kept. */
    private fun profileTab(): Fragment =
        if (appComponent().credentialStore().token.isNullOrEmpty()) {
            // The sign-in screen is built as a fragment through the child factory, with the
            // navigation bar shown and skipping disabled.
            AppScreens.login("profile", showNavBar = true, canSkip = false, sourceScreen = ProfileFragment::class.java.canonicalName.orEmpty())
                .createFragment(childFragmentManager.fragmentFactory)
        } else {
            ProfileFragment()
        }

    fun setBottomNavigationVisible(visible: Boolean) {
        // Does nothing while the view does not exist.
        view?.findViewById<View>(R.id.bottom_navigation)?.isVisible = visible
    }

    /**
     * Posting to the decor view runs the forward on the main thread after the current callback
     * returns. It uses the app router, not the tab router.
     */
    private fun openOver(screen: Screen) = requireActivity().window.decorView.post {
        getComponent(AppComponent::class.java).router().forward(screen)
    }

    companion object {
        const val ARG_ACTION = "ru.goulash.sytyikorol.extra.MAIN.ACTION"
        const val ARG_ORDER_ID = "ru.goulash.sytyikorol.extra.MAIN.ORDER_ID"
        const val ARG_CATEGORY_ID = "ru.goulash.sytyikorol.extra.MAIN.CATEGORY_ID"
        const val ARG_PRODUCT_ID = "ru.goulash.sytyikorol.extra.MAIN.PRODUCT_ID"
        const val ARG_FEEDBACK = "ru.goulash.sytyikorol.extra.MAIN.FEEDBACK"
        const val ARG_EXTERNAL_PAYMENT = "ru.goulash.sytyikorol.extra.MAIN.EXTERNAL_PAYMENT"

        fun newInstance(
            action: MainActivity.NavigationAction,
            orderId: Int?,
            categoryId: Int?,
            productId: Int?,
            feedback: Bundle?,
            isExternalPayment: Boolean
        ) = MainFragment().apply {
            // The action is stored by name and read back with valueOf in action.
            arguments = bundleOf(ARG_ACTION to action.name, ARG_FEEDBACK to feedback, ARG_EXTERNAL_PAYMENT to isExternalPayment).apply {
                // Null ids are not stored, so intArgument later returns null for them.
                orderId?.let { putInt(ARG_ORDER_ID, it) }
                categoryId?.let { putInt(ARG_CATEGORY_ID, it) }
                productId?.let { putInt(ARG_PRODUCT_ID, it) }
            }
        }
    }
}
