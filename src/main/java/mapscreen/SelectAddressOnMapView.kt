/*
 * Moxy view contract for the address-on-map screen, which a presenter drives. For calls marked
 * AddToEndSingleStrategy, the view state keeps only the latest call of each method, so a recreated
 * view gets back its city, delivery types, addresses, location and loading flags. Calls marked
 * OneExecutionStateStrategy are delivered once and never replayed, which is what errors, messages,
 * dialogs and navigation rely on.
 */
package mapscreen

import address.AddressModel
import location.GeoLocation
import model.DeliveryType
import model.PriceTime
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import stoplist.StopListNewDialog

/**
 * The address map: a delivery point under the marker, or a restaurant to pick the order up from.
 */
interface SelectAddressOnMapView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setupAccessibility()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showCityName(name: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showDeliveryTypes(list: List<DeliveryType>)

    /**
     * Marks one of the types given to showDeliveryTypes as the current one.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun selectDeliveryType(current: DeliveryType)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showAddresses(deliveryType: DeliveryType, addresses: List<AddressModel>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun moveToLocation(addressLocation: GeoLocation)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showAddress(addressModel: AddressModel)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(isLoading: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setAddressButtonLoading(value: Boolean)

    /** The panel that asks whether the city guessed for the user is theirs. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setBubbleVisible(value: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(message: String?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMessageRes(message: Int)

    /**
     * The delivery type is passed as its ordinal, and the current location is null when none is
     * known.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showDeliverySearch(deliveryTypeOrdinal: Int, currentCityId: Int, currentLocation: GeoLocation?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showDeliveryTerms(priceTime: PriceTime)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showStopList(stopList: List<StopListNewDialog.StopItem>)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showCitySelection(cityId: Int?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun navigateBack(showBanners: Boolean)
}
