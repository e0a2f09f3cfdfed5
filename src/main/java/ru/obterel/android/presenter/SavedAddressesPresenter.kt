/*
 * Shows the user's saved addresses and deletes them one at a time. It keeps a copy of the last
 * loaded list so that a successful delete can redraw without reloading. Each request turns the
 * view's loading state off again, whatever the outcome.
 */
package ru.obterel.android.presenter

import kh.SavedAddressesView
import javax.inject.Inject
import moxy.InjectViewState
import ng.DeleteAddressUseCase
import ng.GetAddressesUseCase
import model.Address
import callback.Callback

@InjectViewState
class SavedAddressesPresenter @Inject constructor(
    private val getAddresses: GetAddressesUseCase,
    private val deleteAddressUseCase: DeleteAddressUseCase
) : BasePresenter<SavedAddressesView>() {

    private val addresses: MutableList<Address> = mutableListOf()

    override fun attachView(view: SavedAddressesView) {
        super.attachView(view)

        // Placed in attachView rather than onFirstViewAttach, so every attach of a view reloads
        // the list.
        loadAddresses()
    }

    fun loadAddresses(selectedId: Int? = null) {
        viewState.setLoading(true)
        getAddresses.execute(object : Callback<List<Address>>() {
            override fun onSuccess(result: List<Address>) {
                addresses.clear()
                addresses.addAll(result)
                viewState.setLoading(false)
                if (selectedId != null) {
                    // indexOfFirst gives -1 when no loaded address has that id, and that -1
                    // reaches the view unchanged.
                    val selectedIndex = addresses.indexOfFirst { it.id == selectedId }
                    viewState.showAddresses(addresses, selectedIndex)
                } else {
                    viewState.showAddresses(addresses, null)
                }
            }

            override fun onError(e: Throwable) {
                viewState.setLoading(false)
                viewState.showError(e)
            }
        }, GetAddressesUseCase.Params(null, null))
    }

    fun deleteAddress(address: Address?, position: Int) {
        // A null address, or one without an id, ends the call before loading is shown.
        val addressId = address?.id ?: return
        viewState.setLoading(true)
        deleteAddressUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                if(result) {
                    addresses.remove(address)
                    viewState.showAddresses(addresses, null)
                } else {
                    viewState.restoreAddress(position)
                }
                viewState.setLoading(false)
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
                viewState.restoreAddress(position)
                viewState.setLoading(false)
            }
        }, DeleteAddressUseCase.Params(address.userId, addressId))
    }

}
