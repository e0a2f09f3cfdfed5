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
     * Starts true, so submit can enable without touching the agreement.
     */
    private var agreed = true
    private var login: String? = null
    private var selectedAuthType: LoginOption? = null
    private var items = emptyList<LoginOption>()

    fun loadLoginTypes() {
        viewState.setLoadingVisible(true)
        getLoginTypesUseCase.execute(object : Callback<List<AuthType>>() {
            override fun onSuccess(result: List<AuthType>) {
                items = result.map { createAuthItem(it) }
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
        // The login is saved even if phone or auth type is missing and submit returns early.
        if (!login.isNullOrEmpty()) {
            appCache.saveLogin(login!!)
        }
        val phone = phone ?: return
        val authType = selectedAuthType ?: return
        viewState.openSmsScreen(phone, authType.authType)
    }

    fun onPhoneChanged(phone: String?) {
        this.phone = phone
        updateSubmitState()
    }

    fun onAgreementChanged(agreed: Boolean) {
        this.agreed = agreed
        updateSubmitState()
    }

    fun onTypeSelected(authType: LoginOption) {
        deselectPrevious(authType)
        selectAuthType(authType)
    }

    /** Back from the loading screen: the channel request is dropped. */
    fun onBack() {
        getLoginTypesUseCase.cancel()
        viewState.setLoadingVisible(false)
    }

    private fun updateSubmitState() {
        // Needs a phone of at least 10 characters, agreement and a chosen type; a 9-character
        // phone keeps it disabled.
        viewState.setLoginEnabled(
            phone != null && phone!!.length >= 10 && agreed && selectedAuthType != null
        )
    }

    private fun selectAuthType(authType: LoginOption) {
        // Matched by id against the loaded items; an unknown id changes nothing.
        val item = items.firstOrNull { it.id == authType.id }
        if (item != null) {
            item.isSelected = true
            selectedAuthType = authType
            updateSubmitState()
        }
    }

    private fun showLoginTypes() {
        viewState.showLoginTypes(items)
    }

    private fun createAuthItem(authType: AuthType): LoginOption {
        // The id is the enum ordinal, so each type gets a distinct id.
        return LoginOption(authType.ordinal, authType, false)
    }

    private fun deselectPrevious(authType: LoginOption) {
        val previous = selectedAuthType
        // Reselecting the same item keeps it selected and skips the refresh.
        if (previous != null && previous != authType) {
            previous.isSelected = false
            viewState.deselectType(previous)
        }
    }

    /**
     * Types load on first attach only, not on every reattach.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadLoginTypes()
    }
}
