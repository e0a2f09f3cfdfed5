/*
 * Shows the profile screen. onCreate injects the router and the presenter provider, and Moxy then
 * takes its presenter from providePresenter. Each resume asks the presenter to load, and each
 * pause stops its polling. The presenter answers through the show methods, which fill the layout.
 * Each row click navigates through the injected router.
 */
package ru.obterel.android.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import base.BaseFragment
import base.viewBinding
import di.AppComponent
import javax.inject.Inject
import javax.inject.Provider
import kh.ProfileView
import model.Order
import model.Settings
import model.UserInfo
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.databinding.FragmentProfileBinding
import ru.obterel.android.feature.bonus.BonusCardNavigation
import ru.obterel.android.presenter.ProfilePresenter
import vg.InfoPageType

/**
 * The profile tab: the user, the orders under way and the rows that open the user's screens. The
 * orders are polled while the screen is shown.
 */
class ProfileFragment : BaseFragment(), ProfileView {

    private val binding by viewBinding(FragmentProfileBinding::bind)

    @Inject
    lateinit var router: Router

    @InjectPresenter
    lateinit var presenter: ProfilePresenter

    @Inject
    lateinit var presenterProvider: Provider<ProfilePresenter>

    @ProvidePresenter
    fun providePresenter(): ProfilePresenter = presenterProvider.get()

    override val layoutId: Int = R.layout.fragment_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, which asks providePresenter for the presenter.
        getComponent(AppComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            profileUser.setOnClickListener { router.navigateTo(AppScreens.editProfileScreen()) }
            profileHistory.setOnClickListener { router.navigateTo(AppScreens.ordersHistoryScreen()) }
            profileBonusCard.setOnClickListener { BonusCardNavigation.open(appComponent()) }
            profileDepartments.setOnClickListener { router.navigateTo(AppScreens.departmentsScreen()) }
            profileAddresses.setOnClickListener { router.navigateTo(AppScreens.savedAddressesScreen()) }
            profileMessages.setOnClickListener { router.navigateTo(AppScreens.messagesScreen()) }
            profileAgreement.setOnClickListener { router.navigateTo(AppScreens.infoPage(InfoPageType.AGREEMENT)) }
            profilePrivacyPolicy.setOnClickListener { router.navigateTo(AppScreens.infoPage(InfoPageType.PRIVATE_POLICY)) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, paired with stopPolling in onPause, so polling happens only while
        // the screen is in front.
        presenter.loadData()
    }

    override fun onPause() {
        // Stopped before super.onPause.
        presenter.stopPolling()
        super.onPause()
    }

    override fun showUser(user: UserInfo?) {
        // A blank or missing name falls back to the phone; with no user, or no phone, the text
        // becomes empty.
        binding.profileUser.text = user?.name?.takeIf { it.isNotBlank() } ?: user?.phone
    }

    override fun showOrders(orders: List<Order>?) {
        // Cleared first, so each call replaces the rows instead of appending; a null list leaves
        // none.
        binding.profileOrders.removeAllViews()
        orders.orEmpty().forEach { order ->
            binding.profileOrders.addView(TextView(requireContext()).apply {
                text = getString(R.string.profile_order, order.number, order.status?.title.orEmpty())
                // Padding values are raw pixels, not dp.
                setPadding(36, 24, 36, 24)
                // Each row captures its own order's id.
                setOnClickListener { router.navigateTo(AppScreens.orderScreen(order.id)) }
            })
        }
    }

    override fun showSettings(settings: Settings, user: UserInfo) {
        // Visible only when the bonus settings exist and are enabled; null settings hide the row.
        binding.profileBonusCard.isVisible = settings.bonusSettings?.isEnabled == true
    }

    override fun showUnreadMessages(exist: Boolean) {
        binding.profileMessages.setText(if (exist) R.string.profile_messages_unread else R.string.profile_messages)
    }

    override fun showDepartmentsCount(count: Int) {
        // The count is formatted into the string resource, for example 3 gives that resource's
        // text with 3 filled in.
        binding.profileDepartments.text = getString(R.string.profile_departments, count)
    }

    override fun setLoading(isLoading: Boolean) {
        binding.profileProgress.isVisible = isLoading
    }
}
