/*
 * Implements the view by recording each call instead of drawing it. Every override hands
 * BaseViewState.command a tag equal to the method's name, the strategy the interface annotates,
 * and a lambda that repeats the call on a real view. A method added to SelectDeliveryView needs a
 * matching override here with its own tag and the strategy copied from the annotation.
 */
package view

import address.CoordinatesHolder
import address.DeliveryAddress
import base.BaseViewState
import model.DeliveryType
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class SelectDeliveryViewState : BaseViewState<SelectDeliveryView>(), SelectDeliveryView {
    /**
     * The lambda captures the arguments as they are at call time, so replaying it later repeats
     * these exact values.
     */
    override fun setMapState(isLoading: Boolean, isNavigationDetails: Boolean) =
        command("setMapState", AddToEndSingleStrategy::class) { it.setMapState(isLoading, isNavigationDetails) }

    override fun showDeliveryAddress(addressModel: DeliveryAddress) =
        command("showDeliveryAddress", AddToEndSingleStrategy::class) { it.showDeliveryAddress(addressModel) }

    override fun showAddressError(error: Boolean) =
        command("showAddressError", AddToEndSingleStrategy::class) { it.showAddressError(error) }

    override fun showProgress(loading: Boolean) =
        command("showProgress", AddToEndSingleStrategy::class) { it.showProgress(loading) }

    override fun showCityLoading(show: Boolean) =
        command("showCityLoading", AddToEndSingleStrategy::class) { it.showCityLoading(show) }

    override fun showCityName(name: String) =
        command("showCityName", AddToEndSingleStrategy::class) { it.showCityName(name) }

    override fun showDeliveryTypes(types: List<DeliveryType>, current: DeliveryType) =
        command("showDeliveryTypes", AddToEndSingleStrategy::class) { it.showDeliveryTypes(types, current) }

    override fun updateMarkerVisibility(current: DeliveryType) =
        command("updateMarkerVisibility", AddToEndSingleStrategy::class) { it.updateMarkerVisibility(current) }

    override fun setMapObjects(addresses: List<DeliveryAddress>) =
        command("setMapObjects", AddToEndSingleStrategy::class) { it.setMapObjects(addresses) }

    /**
     * A null zoom is captured and passed on unchanged; what it means is left to the view.
     */
    override fun moveCameraTo(latitude: Double, longitude: Double, zoom: Float?) =
        command("moveCameraTo", AddToEndSingleStrategy::class) { it.moveCameraTo(latitude, longitude, zoom) }

    override fun bindRetryButton() =
        command("bindRetryButton", AddToEndSingleStrategy::class) { it.bindRetryButton() }

    /**
     * From here on the commands use OneExecutionStateStrategy, as the interface does, so errors,
     * the search dialog and navigation are not kept for replay.
     */
    override fun showError(message: String?) =
        command("showError", OneExecutionStateStrategy::class) { it.showError(message) }

    override fun showSearchDialog(deliveryType: Int, cityId: Int, coordinates: CoordinatesHolder) =
        command("showSearchDialog", OneExecutionStateStrategy::class) { it.showSearchDialog(deliveryType, cityId, coordinates) }

    override fun navigateToCitySelection(cityId: Int?) =
        command("navigateToCitySelection", OneExecutionStateStrategy::class) { it.navigateToCitySelection(cityId) }

    override fun navigateBack(forceBack: Boolean) =
        command("navigateBack", OneExecutionStateStrategy::class) { it.navigateBack(forceBack) }
}
