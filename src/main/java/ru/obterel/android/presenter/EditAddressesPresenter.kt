package ru.obterel.android.presenter

import eh.AddressesEvent
import kh.EditAddressesView
import ng.DeleteAddressByIdUseCase
import ng.UpdateUserAddressUseCase
import og.DeliveryInfo2
import pa.Callback
import moxy.InjectViewState

@InjectViewState
class EditAddressesPresenter(
    private val updateUserAddressUseCase: UpdateUserAddressUseCase,
    private val deleteAddressByIdUseCase: DeleteAddressByIdUseCase
) : BasePresenter<EditAddressesView>() {

    /**
     * Setters change this same DeliveryInfo2 instance, so the caller's object changes too.
     */
    private lateinit var model: DeliveryInfo2

    /**
     * Must run before any setter; a null model throws here.
     */
    fun setModel(model: DeliveryInfo2?) {
        this.model = model!!
    }

    fun setFirstName(value: String?) {
        model.firstName = value
    }

    fun setLastName(value: String?) {
        model.lastName = (value)
    }

    fun setStreet(value: String?) {
        model.street = (value)
    }

    fun setHouse(value: String?) {
        model.house = value
    }

    fun setFlat(value: String?) {
        model.flat = value
    }

    fun setDefault(value: Boolean) {
        model.isDefault = value
    }

    fun deleteAddress() {
        val addressId: Int? = model.id
        // A missing userId is sent as 0, and addressId may be null.
        val userId: Int = model.userId ?: 0
        deleteAddressByIdUseCase.d(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                // The screen closes only on true; false leaves it open with no error shown.
                if (result) {
                    viewState.finish()
                }
            }

            override fun onError(error: Throwable) {
                viewState.showError(error)
            }
        }, DeleteAddressByIdUseCase.Params(addressId, userId))
    }

    fun saveAddress() {
        if (model.firstName.isNullOrEmpty()) {

            viewState.showEvent(AddressesEvent.EmptyFirstName)
            return
        }

        // A last name is required only when the address is not a private house.
        if (model.lastName.isNullOrEmpty() && !model.isPrivateHouse) {
            viewState.showEvent(AddressesEvent.EmptyLastName)
            return
        }

        // a private house keeps neither last name nor house, and gets a fixed street
        if (model.isPrivateHouse) {
            model.lastName = null
            model.house = null
            model.street = "ч/д"
        }

        updateUserAddressUseCase.d(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                if (result) {
                    viewState.finish()
                }
            }

            override fun onError(error: Throwable) {
                viewState.showError(error)
            }

        }, UpdateUserAddressUseCase.Params(model))
    }

}
