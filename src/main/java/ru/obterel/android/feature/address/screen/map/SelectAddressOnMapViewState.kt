/*
 * Queues the map screen's view commands in Moxy so a recreated view gets the screen back as it
 * was. Lasting state, such as the city name, delivery types, address lists, the marker position,
 * the selected address, loading flags and the bubble, uses AddToEndSingleStrategy. Under that
 * strategy only the latest command with each name is kept and replayed. Messages, dialogs and
 * navigation use OneExecutionStateStrategy, so they are delivered once and not repeated after
 * recreation.
 */
package ru.obterel.android.feature.address.screen.map

import address.AddressModel
import base.BaseViewState
import location.GeoLocation
import mapscreen.SelectAddressOnMapView
import model.DeliveryType
import model.PriceTime
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import stoplist.StopListNewDialog

class SelectAddressOnMapViewState : BaseViewState<SelectAddressOnMapView>(), SelectAddressOnMapView {
    /**
     * Kept under AddToEndSingle, so the accessibility setup is applied again to every new view.
     */
    override fun setupAccessibility() = command("setupAccessibility", AddToEndSingleStrategy::class) { it.setupAccessibility() }

    override fun showCityName(name: String) = command("showCityName", AddToEndSingleStrategy::class) { it.showCityName(name) }

    override fun showDeliveryTypes(list: List<DeliveryType>) =
        command("showDeliveryTypes", AddToEndSingleStrategy::class) { it.showDeliveryTypes(list) }

    override fun selectDeliveryType(current: DeliveryType) =
        command("selectDeliveryType", AddToEndSingleStrategy::class) { it.selectDeliveryType(current) }

    /**
     * There is one command name for both types. A replay restores only the last list shown,
     * whether it was restaurants or saved addresses.
     */
    override fun showAddresses(deliveryType: DeliveryType, addresses: List<AddressModel>) =
        command("showAddresses", AddToEndSingleStrategy::class) { it.showAddresses(deliveryType, addresses) }

    /**
     * Only the last marker position is kept, so a recreated map opens where the user left it.
     */
    override fun moveToLocation(addressLocation: GeoLocation) =
        command("moveToLocation", AddToEndSingleStrategy::class) { it.moveToLocation(addressLocation) }

    override fun showAddress(addressModel: AddressModel) =
        command("showAddress", AddToEndSingleStrategy::class) { it.showAddress(addressModel) }

    /**
     * The loading flag and the address button's loading flag are separate names, so each keeps its
     * own last value.
     */
    override fun setLoading(isLoading: Boolean) = command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(isLoading) }

    override fun setAddressButtonLoading(value: Boolean) =
        command("setAddressButtonLoading", AddToEndSingleStrategy::class) { it.setAddressButtonLoading(value) }

    override fun setBubbleVisible(value: Boolean) =
        command("setBubbleVisible", AddToEndSingleStrategy::class) { it.setBubbleVisible(value) }

    /**
     * Errors and messages use OneExecution, so a rotation does not show them a second time.
     */
    override fun showError(message: String?) = command("showError", OneExecutionStateStrategy::class) { it.showError(message) }

    override fun showMessageRes(message: Int) =
        command("showMessageRes", OneExecutionStateStrategy::class) { it.showMessageRes(message) }

    /**
     * The search screen is opened once with the type ordinal, the city id and an optional
     * location.
     */
    override fun showDeliverySearch(deliveryTypeOrdinal: Int, currentCityId: Int, currentLocation: GeoLocation?) =
        command("showDeliverySearch", OneExecutionStateStrategy::class) {
            it.showDeliverySearch(deliveryTypeOrdinal, currentCityId, currentLocation)
        }

    override fun showDeliveryTerms(priceTime: PriceTime) =
        command("showDeliveryTerms", OneExecutionStateStrategy::class) { it.showDeliveryTerms(priceTime) }

    override fun showStopList(stopList: List<StopListNewDialog.StopItem>) =
        command("showStopList", OneExecutionStateStrategy::class) { it.showStopList(stopList) }

    override fun showCitySelection(cityId: Int?) =
        command("showCitySelection", OneExecutionStateStrategy::class) { it.showCitySelection(cityId) }

    /**
     * Navigation runs once, so a view attaching later is not sent back again.
     */
    override fun navigateBack(showBanners: Boolean) =
        command("navigateBack", OneExecutionStateStrategy::class) { it.navigateBack(showBanners) }
}
