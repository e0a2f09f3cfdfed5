/*
 * Routes the user to address selection or to the delivery-flow choice, and hosts that choice's
 * screen. onCreate builds the fragment's component and injects itself. On first creation it then
 * either navigates straight to address selection, when appCache reports a delivery already
 * selected, or starts the presenter. The presenter then drives the view through the
 * DeliveryFlowView methods, which toggle the bound views or push screens via the injected router.
 * The canBack flag given to newInstance travels in the arguments and is read back only when
 * navigating to address selection.
 */
package ru.obterel.android.view.activity

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import ag.ComponentBuilder
import ag.FragmentComponent
import bg.FragmentModule
import kh.DeliveryFlowView
import com.github.terrakok.cicerone.NavigatorHolder
import javax.inject.Inject
import javax.inject.Provider
import navigation.Router
import base.BaseFragment
import base.viewBinding
import ru.obterel.android.AppScreens
import ru.obterel.android.databinding.FragmentSelectDeliveryFlowBinding
import provider.ComponentProvider
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.goulash.sytyikorol.R
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.presenter.select_city.SelectDeliveryFlowPresenter

class SelectDeliveryFlowFragment : BaseFragment(), ComponentProvider<FragmentComponent>, DeliveryFlowView {

    @InjectPresenter
    lateinit var presenter: SelectDeliveryFlowPresenter

    @Inject
    lateinit var presenterProvider: Provider<SelectDeliveryFlowPresenter>

    @ProvidePresenter
    fun providePresenter(): SelectDeliveryFlowPresenter {
        // Moxy reaches this through the generated binder when it needs a presenter; each call asks
        // the injected provider, so presenterProvider must already be injected.
        return presenterProvider.get()
    }

    @Inject lateinit var router: Router
    @Inject lateinit var holder: NavigatorHolder

    private var fragmentComponent: FragmentComponent? = null

    /**
     * Throws if called before initComponent has run in onCreate.
     */
    override fun getComponent(): FragmentComponent = fragmentComponent!!

    private val binding by viewBinding(FragmentSelectDeliveryFlowBinding::bind)

    @get:LayoutRes
    override val layoutId = R.layout.fragment_select_delivery_flow

    @Inject lateinit var appCache: AppCache

    fun getContainerId() = R.id.container

    override fun setContentVisible(visible: Boolean) {
        binding.butilAsdfSelectDeliveryNavigation.root.isVisible = visible
    }

    override fun setProgressVisible(visible: Boolean) {
        binding.vgRoot.root.isVisible = visible
    }

    override fun navigateToDeliveryFlow() {
        // The key must match the one newInstance writes; requireArguments throws for an instance
        // built without arguments, and a missing key reads as false.
        val canBack = requireArguments().getBoolean("ru.goulash.sytyikorol.extra.NAVIGATION.CAN_BACK")
        router.navigateTo(AppScreens.addressSelection(canBack, isModal = false))
    }

    override fun navigateToSelectCity() {
        router.navigateTo(AppScreens.cityScreen(null))
    }

    fun navigateBack() {
        // The back button does not pop the screen; it restarts the presenter's flow.
        presenter.start()
    }

    private fun initComponent() {
        fragmentComponent = ComponentBuilder.builder()
            .appComponent(appComponent())
            .activityComponent(requireActivity())
            .fragmentModule(FragmentModule(this))
            .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Building and injecting come before super.onCreate so the router, appCache and
        // presenterProvider are set before the base class or the code below uses them.
        initComponent()
        fragmentComponent!!.inject(this)
        super.onCreate(savedInstanceState)
        // Skipped on recreation, so the initial routing runs once per fresh fragment rather than
        // on every restore.
        if (savedInstanceState == null) {
            when {
                appCache.isDeliverySelected() -> navigateToDeliveryFlow()
                else -> presenter.start()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.butilAsdfSelectDeliveryNavigation.ibtnBack.setOnClickListener { navigateBack() }
    }

    companion object {

        fun newInstance(canBack: Boolean): SelectDeliveryFlowFragment {
            val fragment = SelectDeliveryFlowFragment()
            // Same key that navigateToDeliveryFlow reads.
            fragment.arguments = bundleOf("ru.goulash.sytyikorol.extra.NAVIGATION.CAN_BACK" to canBack)

            return fragment
        }
    }
}
