/*
 * Runs the address search dialog. initialize fixes the type, city and optional location bias
 * before the first attach. The first attach loads a base list into items: active restaurants for
 * pickup, or saved addresses for delivery. search then matches the query against items locally.
 * For pickup the local matches are the whole answer. For delivery, geocoder suggestions are added
 * after the matches, skipping titles already listed. Only the suggestion request is cancellable,
 * and it is cancelled for each new query and when the presenter is destroyed.
 */
package ru.obterel.android.feature.address.screen.search

import address.AddressModel
import callback.Callback
import dg.GetDepartmentsByCityIdUseCase
import ig.GetSuggestionsUseCase
import javax.inject.Inject
import location.DistanceUtils
import location.Location
import model.Address
import model.AddressPoint
import model.DeliveryType
import model.Department
import moxy.InjectViewState
import ng.GetUserAddressesUseCase
import ru.obterel.android.presenter.BasePresenter
import searchview.DeliverySearchView

/**
 * Finds an address by text. For delivery it lists the saved addresses and asks the geocoder for
 * suggestions (saved matches first); for pickup it lists the city's restaurants, nearest first, and
 * filters them here. A query of fewer than 3 letters or digits is ignored.
 */
@InjectViewState
class SelectDeliverySearchPresenter @Inject constructor(
    private val getDepartmentsByCityIdUseCase: GetDepartmentsByCityIdUseCase,
    private val getUserAddressesUseCase: GetUserAddressesUseCase,
    private val getSuggestionsUseCase: GetSuggestionsUseCase
) : BasePresenter<DeliverySearchView>() {

    /**
     * Items are loaded once, on first attach, so initialize must be called before that.
     */
    private var deliveryType = DeliveryType.DELIVERY
    private var cityId = -1
    private var location: Location? = null
    /**
     * The base list that search filters. It stays empty until the first load succeeds, and a
     * failed load keeps it empty.
     */
    private var items: List<AddressModel> = emptyList()

    fun initialize(deliveryType: Int, cityId: Int, location: Location) {
        // The ordinal sent by the map screen is mapped back to a type. Any value out of range
        // becomes DELIVERY.
        this.deliveryType = DeliveryType.values().getOrElse(deliveryType) { DeliveryType.DELIVERY }
        this.cityId = cityId
        // An invalid location is stored as null, which leaves restaurant distances null and sends
        // suggestions without a location bias.
        this.location = location.takeIf { it.isValid }
    }

    fun getDeliveryType(): DeliveryType = deliveryType

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        if (deliveryType == DeliveryType.SELF) loadDepartments() else loadUserAddresses()
    }

    private fun loadDepartments() {
        getDepartmentsByCityIdUseCase.execute(object : Callback<List<Department>>() {
            override fun onSuccess(departments: List<Department>) {
                items = departments.filter { it.isActive }
                    .map { it.toModel() }
                    .sortedWith(compareBy({ it.distance ?: Int.MAX_VALUE }, { it.sortOrder }))
                viewState.showAddresses(items)
            }

            override fun onError(e: Throwable) = viewState.showAddresses(emptyList())
        }, cityId)
    }

    private fun loadUserAddresses() {
        getUserAddressesUseCase.execute(object : Callback<List<AddressPoint>>() {
            override fun onSuccess(addresses: List<AddressPoint>) {
                items = addresses.map { it.toUserAddress() }
                viewState.showAddresses(items)
            }

            override fun onError(e: Throwable) = viewState.showAddresses(emptyList())
        }, GetUserAddressesUseCase.Params(cityId, null))
    }

    fun search(text: String) {
        // Only letters and digits count, both for the length check and for matching. For example,
        // "St. 5" becomes "St5".
        val query = text.filter { it.isLetterOrDigit() }
        // The blank check uses the raw text, so clearing the field restores the full base list.
        if (text.isBlank()) {
            viewState.showAddresses(items)
            return
        }
        // Example: "a 1" becomes "a1", which is 2 characters. The query is ignored, and whatever
        // list was last shown stays on screen.
        if (query.length < MIN_QUERY_LENGTH) return
        // Punctuation and spaces are stripped from both sides. For example, title "Main St" with
        // subtitle "5" gives "MainSt5", which the query "st5" matches regardless of case.
        val matches = items.filter { it.searchText().contains(query, ignoreCase = true) }
        if (deliveryType == DeliveryType.SELF) {
            viewState.showAddresses(matches)
            return
        }
        // The previous suggestion request is cancelled so an older, slower reply does not replace
        // this query's results.
        getSuggestionsUseCase.cancel()
        getSuggestionsUseCase.execute(object : Callback<List<AddressPoint>>() {
            override fun onSuccess(suggestions: List<AddressPoint>) {
                // Saved matches come first. A suggestion whose title equals one of them is
                // dropped.
                val found = suggestions.map { it.toSuggestion() }.filter { suggestion -> matches.none { it.title == suggestion.title } }
                viewState.showAddresses(matches + found)
            }

            // If suggestions fail, only the local matches are shown.
            override fun onError(e: Throwable) = viewState.showAddresses(matches)
        }, GetSuggestionsUseCase.Params(cityId, text, location?.latitude, location?.longitude))
    }

    private fun AddressModel.searchText() = "$title$subtitle".filter { it.isLetterOrDigit() }

    /**
     * Distance is computed only when a valid location was given. Otherwise it is null and sorts
     * last.
     */
    private fun Department.toModel() = AddressModel.Department(
        id, name.orEmpty(), address.orEmpty(), Location(latitude, longitude), sortOrder,
        location?.let { DistanceUtils.calculate(it.latitude, it.longitude, latitude, longitude) }
    )

    private fun AddressPoint.toUserAddress(): AddressModel.Delivery.UserAddress {
        val address = Address(id = id, cityId = cityId, street = street, house = house, latitude = latitude, longitude = longitude)
        return AddressModel.Delivery.UserAddress(id, address, address.shortName, city.orEmpty(), Location(latitude, longitude), cityId)
    }

    private fun AddressPoint.toSuggestion() =
        AddressModel.Delivery.Selected(addressLine(), city.orEmpty(), Location(latitude, longitude), cityId)

    override fun onDestroy() {
        getSuggestionsUseCase.cancel()
        super.onDestroy()
    }

    private companion object {
        const val MIN_QUERY_LENGTH = 3
    }
}
