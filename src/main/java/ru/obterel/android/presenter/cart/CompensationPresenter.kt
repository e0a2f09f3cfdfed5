/*
 * Lets the user pick at most one compensation for the cart and applies it at once. On first attach
 * the presenter reads the last obtained cart to preselect compensations already applied. It then
 * loads the local user's compensations and shows them with that selection, and loading stays on
 * across both requests. Applying closes the view on success, and every failure hides loading and
 * shows the error.
 */
package ru.obterel.android.presenter.cart

import fg.ApplyCompensationUseCase
import fg.GetLastObtainedCartUseCase
import kh.CompensationView
import moxy.InjectViewState
import ng.GetLocalUserUseCase
import model.Cart
import model.Compensation
import model.UserInfo
import callback.Callback
import ru.obterel.android.presenter.BasePresenter

@InjectViewState
class CompensationPresenter(
    private val userUseCase: GetLocalUserUseCase,
    private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
    private val applyCompensationUseCase: ApplyCompensationUseCase
) : BasePresenter<CompensationView>() {

    /**
     * Holds the last list shown; it stays empty until the user load succeeds, and null
     * compensations become an empty list.
     */
    private var compensations: List<Compensation> = emptyList()
    /**
     * Shared by the cart preload, the list display and the apply request, and this same list
     * instance is passed to the use case.
     */
    private val selectedIds = mutableListOf<Int>()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadSelectedIdsFromCart()
    }

    private fun applyCompensation() {
        viewState.showLoading(true)
        applyCompensationUseCase.execute(object : Callback<Cart>() {

            override fun onSuccess(cart: Cart) {
                viewState.showLoading(false)
                viewState.close()
            }

            override fun onError(e: Throwable) {
                viewState.showLoading(false)
                viewState.showError(e)
            }
        }, selectedIds)
    }

    private fun loadCompensations() {
        userUseCase.execute(object : Callback<UserInfo>() {
            override fun onSuccess(user: UserInfo) {
                // Turns off the loading that loadSelectedIdsFromCart switched on before the cart
                // request.
                viewState.showLoading(false)
                compensations = user.compensations.orEmpty()
                viewState.showCompensations(compensations, selectedIds)
            }

            override fun onError(e: Throwable) {
                viewState.showLoading(false)
                viewState.showError(e)
            }
        }, null)
    }

    // Preselects the compensations already applied to the cart, then loads the available ones
    private fun loadSelectedIdsFromCart() {
        viewState.showLoading(true)
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {

            override fun onSuccess(cart: Cart) {
                selectedIds.addAll(cart.compensations.map { it.id })
                loadCompensations()
            }

            override fun onError(e: Throwable) {
                viewState.showLoading(false)
                viewState.showError(e)
            }
        }, null)
    }

    /**
     * Replaces the whole selection. Null clears it, so an empty list is applied. Any id becomes
     * the only entry: after preselecting [3, 5], choosing 7 sends [7].
     */
    fun selectCompensation(id: Int?) {
        selectedIds.clear()
        if (id != null) {
            selectedIds.add(id)
        }
        applyCompensation()
    }
}
