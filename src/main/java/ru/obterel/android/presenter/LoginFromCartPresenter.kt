package ru.obterel.android.presenter

import auth.AuthItem
import views.LoginFromCartView
import login.GetLoginTypesUseCase
import callback.Callback
import ru.obterel.android.data.cache.AppCache
import authtype.AuthType
import moxy.InjectViewState

@InjectViewState
class LoginFromCartPresenter(
    private val appCache: AppCache,
    private val getLoginTypesUseCase: GetLoginTypesUseCase
) : BasePresenter<LoginFromCartView>() {

    private var phone: String? = null
    /**
     * Starts true, so submit can enable without touching the agreement.
     */
    private var agreed = true
    private var login: String? = null
    private var selectedAuthType: AuthItem? = null
    private var items = emptyList<AuthItem>()

    fun loadLoginTypes() {
        viewState.setLoading(true)
        getLoginTypesUseCase.execute(object : Callback<List<AuthType>> {
            override fun onSuccess(result: List<AuthType>) {
                items = result.map { createAuthItem(it) }
                viewState.setLoading(false)
                viewState.setLoadFailed(false)
                showLoginTypes()
            }

            override fun onError(e: Throwable) {
                viewState.setLoading(false)
                viewState.setLoadFailed(true)
            }
        }, null)
    }

    fun submit() {
        // The login is saved even if phone or auth type is missing and submit returns early.
        if (!login.isNullOrEmpty()) {
            appCache.saveLogin(login!!)
        }
        val phone = phone ?: return
        val authType = selectedAuthType ?: return
        viewState.submit(phone, authType.id)
    }

    fun onPhoneChanged(phone: String?) {
        this.phone = phone
        updateSubmitState()
    }

    fun onAgreedChanged(agreed: Boolean) {
        this.agreed = agreed
        updateSubmitState()
    }

    fun onAuthTypeSelected(authType: AuthItem) {
        deselectPrevious(authType)
        selectAuthType(authType)
    }

    private fun updateSubmitState() {
        // Needs a phone of at least 10 characters, agreement and a chosen type; a 9-character
        // phone keeps it disabled.
        viewState.setSubmitEnabled(
            phone != null && phone!!.length >= 10 && agreed && selectedAuthType != null
        )
    }

    private fun selectAuthType(authType: AuthItem) {
        // Matched by id against the loaded items; an unknown id changes nothing.
        val item = items.firstOrNull { it.id == authType.id }
        if (item != null) {
            item.selected = true
            selectedAuthType = authType
            updateSubmitState()
        }
    }

    private fun showLoginTypes() {
        viewState.showLoginTypes(items)
    }

    private fun createAuthItem(authType: AuthType): AuthItem {
        // The id is the enum ordinal, so each type gets a distinct id.
        return AuthItem(authType.ordinal, authType, false)
    }

    private fun deselectPrevious(authType: AuthItem) {
        val previous = selectedAuthType
        // Reselecting the same item keeps it selected and skips the refresh.
        if (previous != null && previous != authType) {
            previous.selected = false
            viewState.refreshAuthType(previous)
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
