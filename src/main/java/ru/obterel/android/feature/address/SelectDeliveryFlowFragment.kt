/*
 * Decides, when first created, whether the user must pick a delivery address. It builds an
 * AddressComponent, injects itself and refreshes AppCache, then either routes to the
 * address-selection screen or asks the presenter to close. The component is kept in a field and
 * handed to child screens through getComponent, so it exists only from onCreate on. The presenter
 * comes from the injected Provider. Its view callbacks show or hide the loading and error layouts
 * or route to the main screen.
 */
package ru.obterel.android.feature.address

import base.BaseFragment
import base.viewBinding
import ru.obterel.android.databinding.DeliveryFlowBinding
import provider.ComponentProvider
import di.AddressComponent
import module.AddressModule
import di.ComponentBuilder
import javax.inject.Inject
import javax.inject.Provider
import modules.RegistrationModule
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import deliveryflow.DeliveryFlowView
import ru.obterel.android.AppScreens
import ru.obterel.android.data.cache.AppCache
import navigation.Router
import com.github.terrakok.cicerone.NavigatorHolder

class SelectDeliveryFlowFragment : BaseFragment(), ComponentProvider<AddressComponent>,
    DeliveryFlowView {

    @InjectPresenter
    lateinit var presenter: SelectDeliveryFlowPresenter

    @Inject
    lateinit var presenterProvider: Provider<SelectDeliveryFlowPresenter>

    override val layoutId: Int
        get() = 2131493031

    private val binding: DeliveryFlowBinding by viewBinding(DeliveryFlowBinding::bind)

    private var component: AddressComponent? = null

    @Inject lateinit var appCache: AppCache
    @Inject lateinit var router: Router
    @Inject lateinit var holder: NavigatorHolder

    /**
     * Throws a NullPointerException if called before onCreate has run buildComponent.
     */
    override fun getComponent(): AddressComponent = component!!

    /**
     * Uses the app component as parent and passes this fragment into RegistrationModule.
     */
    private fun buildComponent() {
        component = ComponentBuilder.builder()
            .parentComponent(appComponent())
            .module(AddressModule())
            .registrationModule(RegistrationModule(this))
            .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Building and injecting come before super.onCreate so that presenterProvider, appCache
        // and router are set before the base class or later code uses them.
        buildComponent()
        component!!.inject(this)
        super.onCreate(savedInstanceState)
        appCache.refresh()
        // Runs only on a first creation. After a restore the choice is not made again, so the
        // navigation is not repeated.
        if (savedInstanceState == null) {
            if (appCache.needsAddressSelection()) {
                openDeliveryFlow()
            } else {
                presenter.close()
            }
        }
    }

    @ProvidePresenter
    fun providePresenter(): SelectDeliveryFlowPresenter = presenterProvider.get()

    fun onBackRequested() {
        presenter.close()
    }

    override fun openDeliveryFlow() {
        // newInstance always writes this key, and getBoolean falls back to false if it is absent.
        // requireArguments throws when there are no arguments at all.
        val canBack = requireArguments().getBoolean("ru.goulash.sytyikorol.extra.NAVIGATION.CAN_BACK")
        router.navigateTo(AppScreens.addressSelection(canBack, isModal = false))
    }

    fun isBackConsumed(): Boolean = false

    fun getTitleId(): Int = 2131296681

    override fun setProgressVisible(value: Boolean) {
        binding.loadingLayout.root.isVisible = value
    }

    override fun setErrorVisible(value: Boolean) {
        binding.errorLayout.root.isVisible = value
    }

    override fun goBack() {
        router.navigateTo(AppScreens.mainScreen())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.loadingLayout.actionButton.setOnClickListener {
            onBackRequested()
        }
    }

    companion object {

        fun newInstance(canBack: Boolean): SelectDeliveryFlowFragment {
            return SelectDeliveryFlowFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("ru.goulash.sytyikorol.extra.NAVIGATION.CAN_BACK", canBack)
                }
            }
        }
    }

}
