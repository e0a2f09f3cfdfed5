/*
 * Works on a copy of the given address. The field handlers change that copy, and save or delete
 * sends it through a use case whose true result tells the view it is done. With no address set,
 * every handler and action does nothing.
 */
package ru.obterel.android.feature.burger.address.dialog.edit

import callback.Callback
import editaddress.EditAddressesView
import javax.inject.Inject
import model.Address
import moxy.InjectViewState
import ng.DeleteAddressUseCase
import ng.UpdateUserAddressUseCase
import ru.obterel.android.presenter.BasePresenter

/**
 * Edits one saved address: street and house are required; a private house is saved with "ч/д"
 * for its flat and no entrance or floor.
 */
@InjectViewState
class EditAddressesPresenter @Inject constructor(
    private val updateUserAddressUseCase: UpdateUserAddressUseCase,
    private val deleteAddressUseCase: DeleteAddressUseCase
) : BasePresenter<EditAddressesView>() {

    private var address: Address? = null

    fun setAddress(address: Address?) {
        // Edits go to a copy, leaving the caller's Address unchanged.
        this.address = address?.copy()
    }

    fun onApartmentChanged(isApartment: Boolean) {
        // The switch reports an apartment; the model keeps the opposite.
        address?.isPrivateHouse = !isApartment
    }

    fun onStreetChanged(street: String) {
        address?.street = street
    }

    fun onHouseChanged(house: String) {
        address?.house = house
    }

    fun onEntranceChanged(entrance: String) {
        address?.entrance = entrance
    }

    fun onFloorChanged(floor: String) {
        address?.floor = floor
    }

    fun onFlatChanged(flat: String) {
        address?.flat = flat
    }

    fun onSaveClick() {
        val address = address ?: return
        when {
            // Blank covers null, empty and whitespace only; street is checked first, so with both
            // missing only StreetError shows.
            address.street.isNullOrBlank() -> return viewState.showError(EditAddressError.StreetError)
            address.house.isNullOrBlank() -> return viewState.showError(EditAddressError.HouseError)
        }
        // The private house values go only into the copy that is sent. The held address keeps what
        // was typed, so a later save as an apartment still has it.
        val saved = if (address.isPrivateHouse) address.copy(flat = "ч/д", entrance = null, floor = null) else address
        updateUserAddressUseCase.execute(resultCallback(), UpdateUserAddressUseCase.Params(saved))
    }

    fun onRemoveConfirmed() {
        val address = address ?: return
        deleteAddressUseCase.execute(resultCallback(), DeleteAddressUseCase.Params(address.userId, address.id))
    }

    private fun resultCallback() = object : Callback<Boolean>() {
        override fun onSuccess(result: Boolean) {
            // A false result reaches the view neither as success nor as an error.
            if (result) viewState.onAddressSaved()
        }

        override fun onError(e: Throwable) = viewState.showError(e)
    }
}
