/*
 * Keeps its own list of addresses, refilled by each load and trimmed by removeAddress, and gives
 * the view a copy of that list every time.
 */
package ru.obterel.android.feature.burger.address

import addresslist.SavedAddressesView
import callback.Callback
import javax.inject.Inject
import model.Address
import moxy.InjectViewState
import ng.GetAddressesUseCase
import ru.obterel.android.presenter.BasePresenter

/** The user's saved addresses, loaded again each time the screen shows. */
@InjectViewState
class SavedAddressesPresenter @Inject constructor(
    private val getAddresses: GetAddressesUseCase
) : BasePresenter<SavedAddressesView>() {

    private val addresses = mutableListOf<Address>()

    override fun attachView(view: SavedAddressesView?) {
        super.attachView(view)
        loadAddresses()
    }

    private fun loadAddresses() {
        // The loader is hidden again on both success and failure.
        viewState.showLoading(true)
        getAddresses.execute(object : Callback<List<Address>>() {
            override fun onSuccess(result: List<Address>) {
                addresses.clear()
                addresses.addAll(result)
                viewState.showLoading(false)
                // toList sends a snapshot, so later changes to the field don't touch the list the
                // view holds; no update position is given.
                viewState.showAddresses(addresses.toList(), null)
            }

            override fun onError(e: Throwable) {
                viewState.showLoading(false)
                viewState.showError(e)
            }
        }, GetAddressesUseCase.Params(null, null))
    }

    /** Drops an address the edit dialog has removed from the list shown. */
    fun removeAddress(id: Int) {
        // Removes every entry with that id; an unknown id changes nothing, yet the list is still
        // sent again.
        addresses.removeAll { it.id == id }
        viewState.showAddresses(addresses.toList(), null)
    }
}
