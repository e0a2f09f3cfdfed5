/*
 * Lets the user find a pickup department or a delivery address: on first attach it loads a city's
 * departments for SELF, or the user's saved addresses otherwise, and search then narrows that list
 * locally or, for DELIVERY, merges server suggestions with matching saved addresses.
 * setDeliveryParams must run before the first view attach, since loadItems reads deliveryType and
 * cityId, which otherwise stay UNDEFINED and -1.
 */
package ru.obterel.android.presenter.select_city

import mapper.DeliveryAddressModelMapper
import location.DistanceUtils
import dg.GetDepartmentsByCityIdUseCase
import ig.GetSuggestionsUseCase
import javax.inject.Inject
import kh.SelectDeliverySearchView
import moxy.InjectViewState
import ng.GetUserAddressesUseCase
import model.AddressPoint
import model.Department
import model.DeliveryType
import callback.Callback
import ru.obterel.android.presenter.BasePresenter
import address.CoordinatesHolder
import address.DeliveryAddress

@InjectViewState
class SelectDeliverySearchPresenter @Inject constructor(
    private val getDepartmentsByCityIdUseCase: GetDepartmentsByCityIdUseCase,
    private val getUserAddressesUseCase: GetUserAddressesUseCase,
    private val getSuggestionsUseCase: GetSuggestionsUseCase,
    private val deliveryAddressModelMapper: DeliveryAddressModelMapper,
) : BasePresenter<SelectDeliverySearchView>() {

    private var location: CoordinatesHolder? = null
    /**
     * True only when location has numeric latitude and longitude; addDepartments dereferences
     * location only under this flag.
     */
    private var hasCoordinates = false
    private var deliveryType = DeliveryType.UNDEFINED
    private var cityId = -1
    /**
     * The list publishItems shows; userItems below keeps mapped saved addresses for re-filtering
     * in delivery mode.
     */
    private val items = mutableListOf<DeliveryAddress>()
    private val userItems = mutableListOf<DeliveryAddress>()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadItems()
    }

    /**
     * UNDEFINED also loads saved addresses.
     */
    private fun loadItems() {
        if (deliveryType == DeliveryType.SELF) {
            loadDepartments()
        } else {
            loadUserAddresses()
        }
    }

    private fun loadDepartments() {
        getDepartmentsByCityIdUseCase.execute(object : Callback<List<Department>>() {

            override fun onSuccess(departments: List<Department>) {
                addDepartments(departments)
                publishItems()
            }

            override fun onError(e: Throwable) {
                viewState.showError(e.message)
            }
        }, cityId)
    }

    private fun loadUserAddresses() {
        getUserAddressesUseCase.execute(object : Callback<List<AddressPoint>>() {

            override fun onSuccess(userAddresses: List<AddressPoint>) {
                addUserAddresses(userAddresses)
                publishItems()
            }

            override fun onError(e: Throwable) {
                viewState.showError(e.message)
            }
        }, GetUserAddressesUseCase.Params(cityId, null))
    }

    /**
     * Rebuilds items for a delivery search: saved addresses whose letters and digits contain the
     * query, case ignored, come first, then each suggestion not already equal to a listed item.
     */
    private fun mergeUserAddresses(query: String, list: List<AddressPoint>) {
        items.clear()
        if (userItems.isNotEmpty()) {
            items.addAll(userItems.filter {
                val text = it.searchText.filter { c -> c.isLetterOrDigit() }
                text.contains(query, true)
            })
        }
        for (info in list) {
            val item = deliveryAddressModelMapper.toSuggestionItem(info)
            if (!items.contains(item)) {
                items.add(item)
            }
        }
    }

    /**
     * Drops departments without isDeliveryAvailable. Each item is compared only with the current
     * head and put in front when nearer, so the head is the nearest while the rest keep arrival
     * order: distances 5, 3, 7, 1 give 1, 3, 5, 7, but 5, 7, 6 stay as they are.
     */
    private fun addDepartments(departments: List<Department>) {
        val filtered = departments.filter { it.isDeliveryAvailable }
        for (department in filtered) {
            val item = deliveryAddressModelMapper.toDepartmentItem(department, null)
            if (hasCoordinates) {
                // A null distance becomes -1, which the head check below then puts ahead of any
                // non-negative distance.
                item.distance = DistanceUtils.calculate(
                    location!!.latitude, location!!.longitude,
                    department.latitude, department.longitude
                ) ?: -1
            }
            item.address = department.address
            if (items.isNotEmpty() && items.first().distance > item.distance) {
                items.add(0, item)
            } else {
                items.add(item)
            }
        }
    }

    /**
     * Results go into userItems and are appended to items; an empty list changes neither.
     */
    private fun addUserAddresses(list: List<AddressPoint>) {
        if (list.isEmpty()) return
        for (userAddress in list) {
            userItems.add(deliveryAddressModelMapper.toUserAddressItem(userAddress))
        }
        if (userItems.isNotEmpty()) {
            items.addAll(userItems)
        }
    }

    private fun publishItems() {
        // Sends a copy, so later changes to items leave the shown list alone.
        viewState.showItems(items.toList())
    }

    fun setDeliveryParams(
        deliveryTypeOrdinal: Int,
        cityId: Int,
        location: CoordinatesHolder?,
    ) {
        // Throws if the ordinal is outside the range of DeliveryType.
        deliveryType = DeliveryType.values()[deliveryTypeOrdinal]
        this.cityId = cityId
        this.location = location
        if (location != null) {
            hasCoordinates = !location.latitude.isNaN() && !location.longitude.isNaN()
        }
    }

    fun search(input: String?) {
        // Empty input restores the unfiltered list: saved addresses alone for DELIVERY, loaded
        // items otherwise.
        if (input.isNullOrEmpty()) {
            if (deliveryType == DeliveryType.DELIVERY) {
                viewState.showItems(userItems)
            } else {
                publishItems()
            }
            return
        }
        // Only letters and digits take part in matching
        val query = input.filter { it.isLetterOrDigit() }
        // Under three letters or digits nothing happens and the current list stays; "a-b" becomes
        // "ab" and is ignored.
        if (query.length < 3) {
            return
        }
        // Non-delivery types are filtered locally, delivery asks for suggestions
        if (deliveryType != DeliveryType.DELIVERY) {
            val result = items.filter {
                val text = it.searchText.filter { c -> c.isLetterOrDigit() }
                text.contains(query, true)
            }
            viewState.showItems(result)
            return
        }
        var latitude: Double? = null
        var longitude: Double? = null
        // Coordinates are sent only when both are numbers.
        if (location != null && !location!!.latitude.isNaN() && !location!!.longitude.isNaN()) {
            latitude = location!!.latitude
            longitude = location!!.longitude
        }
        // Any earlier suggestion request is cancelled first. The request carries the raw input,
        // while the merge filters with the reduced query.
        getSuggestionsUseCase.cancel()
        getSuggestionsUseCase.execute(object : Callback<List<AddressPoint>>() {

            override fun onSuccess(list: List<AddressPoint>) {
                mergeUserAddresses(query, list)
                publishItems()
            }

            override fun onError(e: Throwable) {
                viewState.showError(e.message)
            }
        }, GetSuggestionsUseCase.Params(cityId, input, latitude, longitude))
    }
}
