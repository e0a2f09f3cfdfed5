/*
 * Keeps an AddressDraft that the view edits field by field through the setters, then confirms it
 * by sending an address update through the delivery-info use case. The draft is written to
 * AppCache only after that update succeeds. setModel must run before any setter, before
 * confirmAddresses and before loadModelFromCart, because each of them reads the lateinit model.
 * loadModelFromCart can swap the draft for one built from the last obtained cart. On the first
 * view attach, the view gets the current region's locale.
 */
package ru.obterel.android.presenter

import eh.AddressesEvent
import fg.GetLastObtainedCartUseCase
import cartusecase.UpdateDeliveryInfoUseCase
import util.AppConfig
import kh.AddressesConfirmationView
import moxy.InjectViewState
import model.Address
import model.Cart
import model.DeliveryType
import cartconfirmation.AddressDraft
import callback.Callback
import ru.obterel.android.data.cache.AppCache

@InjectViewState
class AddressesConfirmationPresenter @javax.inject.Inject constructor(private val appCache: AppCache,
                                     private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
                                     private val updateDeliveryInfoUseCase: UpdateDeliveryInfoUseCase)
    : BasePresenter<AddressesConfirmationView>() {

    /**
     * Reading this before setModel assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var model: AddressDraft

    /**
     * This presenter calls it only from the update's onSuccess, so the cache gets the draft only
     * after a successful update.
     */
    private fun saveModelToCache() {
        appCache.saveDeliveryInfo(model)
    }

    fun setStreet(street: String?) {
        model.street = street
    }

    fun setHouse(house: String?) {
        model.house = house
    }

    fun setFlat(flat: String?) {
        model.flat = flat
    }

    fun setEntrance(entrance: String?) {
        model.entrance = entrance
    }

    fun setFloor(floor: String?) {
        model.floor = floor
    }

    fun setIntercom(intercom: String?) {
        model.intercom = intercom
    }

    fun setComment(value: String) {
        model.comment = value
    }

    fun setPrivateHouse(isPrivateHouse: Boolean) {
        model.isPrivateHouse = isPrivateHouse
    }

    fun confirmAddresses() {
        // An empty street blocks confirmation only when the address is not a private house.
        if (model.street.isNullOrEmpty()
                && !model.isPrivateHouse) {
            viewState.showEvent(AddressesEvent.Empty)
            return
        }

        // A private house discards house and entrance and sends a fixed flat marker in place
        // of the entered flat.
        if (model.isPrivateHouse) {
            model.house = null
            model.entrance = null
            model.flat = "ч/д"
        }

        // The private-house edits above are already written into model, so they stay in the draft
        // even when the update fails and nothing is cached.
        val callback: Callback<Cart> = object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                saveModelToCache()
                viewState.navigateNext()
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
            }
        }
        // Arguments are positional: flat, entrance, floor, intercom, then null in the fifth slot,
        // followed by street, house and comment.
        updateDeliveryInfoUseCase.execute(callback,
                Address.Update(model.flat, model.entrance, model.floor, model.intercom, null, model.street, model.house, model.comment))
    }

    /**
     * A null draft makes the !! throw, so callers must pass a draft.
     */
    fun setModel(draft: AddressDraft?) {
        model = draft!!
    }

    /**
     * Replaces model only when the cart is a delivery cart with an address. In every other case
     * the current draft stays as it is.
     */
    fun loadModelFromCart() {
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(result: Cart) {
                val draft = result.address?.let { AddressDraft.from(it) }

                if (result.deliveryType === DeliveryType.DELIVERY && draft != null) {
                    viewState.showDeliveryInfo(draft)

                    // showAddressChanged fires only when both addressId and cityId differ. For
                    // example, a new addressId in the same cityId only refreshes the shown info
                    // and replaces model.
                    if (model.addressId != draft.addressId) {
                        if (model.cityId != draft.cityId) {
                            viewState.showAddressChanged()
                        }
                    }
                    model = draft
                }
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
            }
        }, null)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Moxy calls onFirstViewAttach once per presenter, so the locale is applied once.
        viewState.applyLocale(AppConfig.Region.current())
    }
}
