/*
 * Drives a login screen reached from the cart. On first view attach it loads the auth types, wraps
 * each as an unselected LoginOption keyed by enum ordinal, and shows them or an error banner. The
 * phone, agreement and chosen option are kept in fields, and each change re-checks whether submit
 * is enabled. Submit opens the SMS screen with the phone and the chosen type.
 */
package ru.obterel.android.presenter

import login.LoginOption
import login.LoginView
import login.GetLoginTypesUseCase
import callback.Callback
import ru.obterel.android.data.cache.AppCache
import vg.AuthType
import moxy.InjectViewState
import javax.inject.Inject

@InjectViewState
class LoginFromCartPresenter @Inject constructor(
    private val appCache: AppCache,
    private val getLoginTypesUseCase: GetLoginTypesUseCase
) : BasePresenter<LoginView>() {

    private var phone: String? = null
    /**
     * Starts true, so only the phone and the option hold submit back until the user unticks the
     * agreement.
     */
    private var agreed = true
    private var login: String? = null
    private var selectedOption: LoginOption? = null
    private var items = emptyList<LoginOption>()

    fun loadLoginTypes() {
        viewState.setLoadingVisible(true)
        getLoginTypesUseCase.execute(object : Callback<List<AuthType>>() {
            override fun onSuccess(result: List<AuthType>) {
                // Each load builds new option objects, all unselected.
                items = result.map { createLoginOption(it) }
                viewState.setLoadingVisible(false)
                viewState.setBannerVisible(false)
                showLoginTypes()
            }

            override fun onError(e: Throwable) {
                viewState.setLoadingVisible(false)
                viewState.setBannerVisible(true)
            }
        }, null)
    }

    fun onSubmit() {
        if (!login.isNullOrEmpty()) {
            appCache.saveLogin(login!!)
        }
        // Without a phone or a chosen option, submit stops here and opens nothing.
        val phone = phone ?: return
        val option = selectedOption ?: return
        viewState.openSmsScreen(phone, option.authType)
    }

    fun onPhoneChanged(phone: String?) {
        this.phone = phone
        updateSubmitState()
    }

    fun onAgreementChanged(agreed: Boolean) {
        this.agreed = agreed
        updateSubmitState()
    }

    /**
     * The previous option is cleared before the new one is marked, so only one option shows as
     * selected.
     */
    fun onTypeSelected(option: LoginOption) {
        deselectPrevious(option)
        selectOption(option)
    }

    /** Back from the loading screen: the channel request is dropped. */
    fun onBack() {
        getLoginTypesUseCase.cancel()
        viewState.setLoadingVisible(false)
    }

    private fun updateSubmitState() {
        viewState.setLoginEnabled(
            phone != null && phone!!.length >= 10 && agreed && selectedOption != null
        )
    }

    private fun selectOption(option: LoginOption) {
        // Matched by id, which is the enum ordinal, so an option missing from the loaded list is
        // not selected here.
        val item = items.firstOrNull { it.id == option.id }
        if (item != null) {
            item.isSelected = true
            selectedOption = option
            updateSubmitState()
        }
    }

    private fun showLoginTypes() {
        viewState.showLoginTypes(items)
    }

    private fun createLoginOption(authType: AuthType): LoginOption {
        return LoginOption(authType.ordinal, authType, false)
    }

    private fun deselectPrevious(option: LoginOption) {
        val previous = selectedOption
        // Selecting the current option again skips the deselect.
        if (previous != null && previous != option) {
            previous.isSelected = false
            viewState.deselectType(previous)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadLoginTypes()
    }
}
