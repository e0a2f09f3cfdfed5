/*
 * Edits one user address in place, then saves or deletes it through use cases. setModel must be
 * called first, because every setter and action reads the lateinit model, and setModel throws on
 * null. saveAddress checks house and flat, normalises a private house and then sends the whole
 * model. Both actions close the view only when the use case reports true, and they show the error
 * on failure.
 */
package ru.obterel.android.presenter

import eh.AddressesEvent
import kh.EditAddressesView
import ng.DeleteAddressByIdUseCase
import ng.UpdateUserAddressUseCase
import model.Address
import callback.Callback
import javax.inject.Inject
import moxy.InjectViewState

@InjectViewState
class EditAddressesPresenter @Inject constructor(
    private val updateUserAddressUseCase: UpdateUserAddressUseCase,
    private val deleteAddressByIdUseCase: DeleteAddressByIdUseCase
) : BasePresenter<EditAddressesView>() {

    /**
     * Setters change this same Address instance, so the caller's object changes too.
     */
    private lateinit var model: Address

    fun setModel(model: Address?) {
        this.model = model!!
    }

    fun setEntrance(value: String?) {
        model.entrance = value
    }

    fun setFloor(value: String?) {
        model.floor = value
    }

    fun setStreet(value: String?) {
        model.street = value
    }

    fun setHouse(value: String?) {
        model.house = value
    }

    fun setFlat(value: String?) {
        model.flat = value
    }

    fun setPrivateHouse(value: Boolean) {
        model.isPrivateHouse = value
    }

    fun deleteAddress() {
        val addressId: Int? = model.id
        // A missing user id is sent as 0, while the address id may stay null.
        val userId: Int = model.userId ?: 0
        deleteAddressByIdUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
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
        // Checked before the flat, so an address missing both reports only HouseError.
        if (model.house.isNullOrEmpty()) {

            viewState.showEvent(AddressesEvent.HouseError)
            return
        }

        // A flat is required only when the address is not a private house.
        if (model.flat.isNullOrEmpty() && !model.isPrivateHouse) {
            viewState.showEvent(AddressesEvent.FlatError)
            return
        }

        // a private house keeps neither entrance nor floor, and gets a fixed flat
        if (model.isPrivateHouse) {
            model.entrance = null
            model.floor = null
            model.flat = "ч/д"
        }

        // A false result leaves the screen open and sends no event.
        updateUserAddressUseCase.execute(object : Callback<Boolean>() {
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
