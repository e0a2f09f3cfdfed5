/*
 * Holds one immutable AddressModel and swaps in a copy on each field change. The view redraws from
 * it on every resume, and the edit button checks it and sends an Address.Update built from it to
 * the cart.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.address

import callback.Callback
import cartusecase.UpdateDeliveryInfoUseCase
import entity.AddressModel
import javax.inject.Inject
import model.Address
import model.Cart
import moxy.InjectViewState
import ru.obterel.android.feature.burger.address.dialog.edit.ChangingAddressAction
import ru.obterel.android.presenter.BasePresenter
import util.AppConfig
import views.AddressesConfirmationView

/**
 * The details of the cart's delivery address: the form's edits are kept here, and the edit
 * button sends them to the cart (a private house goes as the flat "ч/д") and closes the form.
 */
@InjectViewState
class AddressesConfirmationPresenter @Inject constructor(
    private val updateDeliveryInfoUseCase: UpdateDeliveryInfoUseCase
) : BasePresenter<AddressesConfirmationView>() {

    /**
     * Starts empty so the setters work before setAddress; a null argument to setAddress keeps the
     * current value.
     */
    private var address = AddressModel()

    fun setAddress(address: AddressModel?) {
        address?.let { this.address = it }
    }

    fun setFlat(flat: String) {
        address = address.copy(flat = flat)
    }

    fun setIntercom(intercom: String) {
        address = address.copy(intercom = intercom)
    }

    fun setEntrance(entrance: String) {
        address = address.copy(entrance = entrance)
    }

    fun setFloor(floor: String) {
        address = address.copy(floor = floor)
    }

    fun setComment(comment: String) {
        address = address.copy(comment = comment)
    }

    fun setPrivateHouse(isPrivateHouse: Boolean) {
        address = address.copy(isPrivateHouse = isPrivateHouse)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The region goes to the view once, on the first attach.
        viewState.applyLocale(AppConfig.Region.current())
    }

    fun onViewResumed() {
        // Redraws from the held model on each resume, so typed values survive a rebuilt view.
        viewState.showAddress(address)
    }

    fun onEditAddressClicked() {
        val details = address
        // A flat is needed only for apartments: an address that is not a private house, with a
        // flat of a single space, shows the flat error and sends nothing.
        if (!details.isPrivateHouse && details.flat.isNullOrBlank()) {
            viewState.showError(ChangingAddressAction.ChangeFlatActionException)
            return
        }
        val update = if (details.isPrivateHouse) {
            // Entrance, floor and intercom are not sent for a private house, even if typed.
            Address.Update(flat = "ч/д", comment = details.comment)
        } else {
            Address.Update(details.flat, details.entrance, details.floor, details.intercom, comment = details.comment)
        }
        updateDeliveryInfoUseCase.execute(object : Callback<Cart>() {
            // The returned cart is not used; success just closes the form.
            override fun onSuccess(cart: Cart) = viewState.close()

            override fun onError(e: Throwable) = viewState.showError(e)
        }, update)
    }
}
