/*
 * Declares what the delivery map screen can be told to do; a presenter calls these methods and
 * Moxy keeps each call in the view state under the annotated strategy. AddToEndSingle calls keep
 * only the latest call per command, so a reattached view is rebuilt with the last map state,
 * address, city, delivery types, marker, map objects and camera position. OneExecution calls (the
 * error, the search dialog and both navigations) are delivered once and not replayed.
 */
package view

import address.CoordinatesHolder
import address.DeliveryAddress
import model.DeliveryType
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * The delivery address map: the point under the marker turned into an address, the delivery
 * types, the pickup points and the city.
 */
interface SelectDeliveryView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setMapState(isLoading: Boolean, isNavigationDetails: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showDeliveryAddress(addressModel: DeliveryAddress)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showAddressError(error: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showProgress(loading: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showCityLoading(show: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showCityName(name: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showDeliveryTypes(types: List<DeliveryType>, current: DeliveryType)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun updateMarkerVisibility(current: DeliveryType)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setMapObjects(addresses: List<DeliveryAddress>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun moveCameraTo(latitude: Double, longitude: Double, zoom: Float?)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun bindRetryButton()

    /**
     * An error message shows once, so a recreated screen does not show it again.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(message: String?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showSearchDialog(deliveryType: Int, cityId: Int, coordinates: CoordinatesHolder)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun navigateToCitySelection(cityId: Int?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun navigateBack(forceBack: Boolean)
}
