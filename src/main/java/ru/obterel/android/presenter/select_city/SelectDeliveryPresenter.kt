/*
 * Runs a screen where the user picks a city, a delivery type and either a map address or a pickup
 * department, then saves the choice to the cart. Loading is a chain. onFirstViewAttach calls
 * loadCities, which may call fetchCurrentLocation, which then calls loadCartCity to restore the
 * cart's type, address and department, and finally selectCityById. Map moves and address picks
 * update the shared fields targetLocation, selectedAddress and pendingAddress. In DELIVERY mode
 * each move is reverse-geocoded into selectedAddress. submitDelivery turns selectedAddress and
 * deliveryType into a SetDeliveryTypeUseCase request. All results arrive through callbacks that
 * mutate the same fields, so calls running at the same time can overwrite each other's state.
 */
package ru.obterel.android.presenter.select_city

import errors.LocationNotFoundException
import location.DistanceUtils
import location.Location
import fg.GetLastObtainedCartUseCase
import cart.SetDeliveryTypeUseCase
import city.GetCitiesUseCase
import analytics.Analytics2
import geo.GetAddressByLocationUseCase
import geo.GetCoordinatesUseCase
import geo.GetCurrentLocationUseCase
import geo.GetDeliveryInfoByLocationUseCase
import view.SelectDeliveryView
import flags.ChangeFlagsSelectDeliveryUseCase
import moxy.InjectViewState
import model.Cart
import model.CheckMode
import model.City
import model.Department
import model.DeliveryInfo
import model.AddressPoint
import model.DeliveryType
import callback.Callback
import javax.inject.Inject
import ru.obterel.android.presenter.BasePresenter
import region.Region
import address.DeliveryAddress
import address.toCoordinatesHolder
import mapper.DeliveryAddressModelMapper

@InjectViewState
class SelectDeliveryPresenter @Inject constructor(
    private val analyticsUtility: Analytics2,
    private val getCitiesUseCase: GetCitiesUseCase,
    private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
    private val getCurrentLocationUseCase: GetCurrentLocationUseCase,
    private val getAddressByLocationUseCase: GetAddressByLocationUseCase,
    private val setDeliveryTypeUseCase: SetDeliveryTypeUseCase,
    private val getCoordinatesUseCase: GetCoordinatesUseCase,
    private val deliveryAddressModelMapper: DeliveryAddressModelMapper,
    private val getDeliveryInfoByLocationUseCase: GetDeliveryInfoByLocationUseCase,
    private val changeFlagsSelectDeliveryUseCase: ChangeFlagsSelectDeliveryUseCase
) : BasePresenter<SelectDeliveryView>() {
    /**
     * Filled by loadCities; showCityChooser only navigates when this holds more than one city.
     */
    private var cities: List<City> = emptyList()
    /**
     * Stays -1 until applyCity runs; sent with geocoding and coordinate requests and compared with
     * address.cityId by syncCity.
     */
    private var selectedCityId = -1
    /**
     * Rebuilt for each city from its active departments; when empty, applyCity forces DELIVERY.
     */
    private var selfPickupPoints: List<DeliveryAddress> = emptyList()
    /**
     * Recomputed per city by buildDeliveryTypes and shown next to the current deliveryType.
     */
    private var availableDeliveryTypes: List<DeliveryType> = emptyList()

    /**
     * Stays UNDEFINED until the cart is restored or the user picks a type; submitDelivery does
     * nothing while it is UNDEFINED.
     */
    private var deliveryType: DeliveryType = DeliveryType.UNDEFINED

    /**
     * Where the camera should be; resolveLocation keeps it only while both coordinates are
     * non-NaN, and selectCity resets it to DEFAULT_LOCATION.
     */
    private var targetLocation: Location = DEFAULT_LOCATION
    /**
     * The address that submitDelivery sends. In SELF mode refreshView sets it to the selected
     * pickup point.
     */
    private var selectedAddress: DeliveryAddress? = null
    /**
     * Device location from either location request; resolveLocation and showSearchDialog fall back
     * to other values when it is null.
     */
    private var userLocation: Location? = null
    /**
     * Address restored from the cart, picked by the user, or re-synced by buildAddress;
     * resolveLocation centers on it unless the city location is forced.
     */
    private var pendingAddress: DeliveryAddress? = null
    /**
     * Department to preselect in buildSelfPickupPoints; -1 means no preference.
     */
    private var preferredDepartmentId: Int = -1
    /**
     * Read only by loadCities, so setNeedsLocation has to be called before the first view attach.
     */
    private var needsLocation: Boolean = false

    private companion object {
        @Deprecated("Petrov: Можно посмотреть ниже")
        val DEFAULT_LOCATION = Location.default()
    }

    /**
     * When the geocoded point has the same id as the current selection, the current address object
     * keeps its other fields and takes only the new latitude and longitude. That result is also
     * stored as pendingAddress. Any other point is mapped into a new address.
     */
    private fun buildAddress(info: AddressPoint): DeliveryAddress {
        val current = selectedAddress
        if (current == null || current.id != info.id) {
            return deliveryAddressModelMapper.fromAddressPoint(info)
        }
        val synced = deliveryAddressModelMapper.fromAddressPointCoordinates(info)
        val result = current.copy(latitude = synced.latitude, longitude = synced.longitude)
        pendingAddress = result
        return result
    }

    /**
     * Both outcomes continue to loadCartCity, so a failed location lookup shows an error but does
     * not stop the screen from loading.
     */
    private fun fetchCurrentLocation() {
        getCurrentLocationUseCase.execute(object : Callback<Location>() {
            override fun onSuccess(location: Location) {
                userLocation = location
                loadCartCity()
            }

            override fun onError(e: Throwable) {
                viewState.showError(e.message)
                loadCartCity()
            }
        }, null)
    }

    /**
     * Only DELIVERY mode turns map positions into addresses. If the selected address has
     * coordinates and lies less than 10 (as measured by DistanceUtils) from the position, it is
     * reused without a request. For example, a distance of 7 reuses it, while 12 or a null
     * distance starts a new lookup.
     */
    private fun updateAddressForLocation(latitude: Double, longitude: Double) {
        if (deliveryType != DeliveryType.DELIVERY) {
            return
        }
        val address = selectedAddress
        val addressPoint = address?.addressPoint
        // Если карта рядом с выбранным адресом, используем его вместо нового запроса
        val isClose = address != null && addressPoint != null && addressPoint.hasCoordinates() && DistanceUtils.calculate(
            addressPoint.latitude,
            addressPoint.longitude,
            latitude,
            longitude
        )?.let { it < 10 } == true
        if (isClose) {
            // A reused address that lacks delivery info fetches it separately.
            if (addressPoint!!.deliveryInfo == null) {
                loadDeliveryInfo(address!!)
            }
            syncCity(address!!)
            return
        }
        // Marks the map as busy before the delayed reverse-geocode; the success path clears it.
        viewState.setMapState(true, false)
        getAddressByLocationUseCase.executeDelayed(object : Callback<AddressPoint>() {
            override fun onSuccess(geoAddress: AddressPoint) {
                // buildAddress may keep the current address object, and the delivery info is
                // copied onto whichever object it returns.
                val deliveryAddress = buildAddress(geoAddress)
                deliveryAddress.deliveryInfo = geoAddress.deliveryInfo
                selectedAddress = deliveryAddress
                syncCity(deliveryAddress)
                viewState.setMapState(false, false)
                viewState.showDeliveryAddress(deliveryAddress)
            }

            override fun onError(e: Throwable) {
                // This exception carries delivery info, which is still shown as an address before
                // the error flag is raised.
                if (e is LocationNotFoundException) {
                    val deliveryAddress = deliveryAddressModelMapper.fromAddressPoint(e.deliveryInfo)
                    viewState.showDeliveryAddress(deliveryAddress)
                }
                viewState.showAddressError(true)
            }
        }, GetAddressByLocationUseCase.Params(latitude, longitude, selectedCityId, true), 200)
    }

    /**
     * Addresses without addressPoint are ignored. If coordinates are missing they are requested.
     * With updateAddress they are written into the address and it becomes the selection without
     * moving the map. Otherwise the map moves to them and selectedAddress is left unchanged.
     */
    private fun selectAddress(address: DeliveryAddress, updateAddress: Boolean = false) {
        val info = address.addressPoint ?: return
        if (info.hasCoordinates()) {
            selectedAddress = address
            targetLocation = Location(info.latitude, info.longitude)
            moveMapToLocation()
            syncCity(address)
            return
        }
        // Progress is hidden on both outcomes, but only the success path updates state.
        getCoordinatesUseCase.execute(object : Callback<Pair<Double, Double>>() {
            override fun onSuccess(coordinates: Pair<Double, Double>) {
                viewState.showProgress(false)

                if (updateAddress) {
                    // Reached from submitDelivery with updateAddress set; submitDelivery returns
                    // after this, so the request is sent only by a later submitDelivery call.
                    address.addressPoint!!.setCoordinates(coordinates.first, coordinates.second)
                    selectedAddress = address
                } else {
                    targetLocation = Location(coordinates.first, coordinates.second)
                    moveMapToLocation()
                }
                // The address may belong to another city; syncCity then switches to it.
                syncCity(address)
            }

            override fun onError(e: Throwable) {
                viewState.showProgress(false)
            }
        }, GetCoordinatesUseCase.Params(selectedCityId, info))
    }

    private fun trackDeliveryType(deliveryType: DeliveryType) {
        analyticsUtility.track(deliveryType)
    }

    /**
     * A failure here hides progress and raises the city-loading flag; retryLoading restarts the
     * chain.
     */
    private fun loadCities() {
        viewState.showProgress(true)
        getCitiesUseCase.execute(object : Callback<Pair<List<City>, List<Region>>>() {
            override fun onSuccess(pair: Pair<List<City>, List<Region>>) {
                cities = pair.first
                if (needsLocation) {
                    fetchCurrentLocation()
                } else {
                    loadCartCity()
                }
                viewState.showCityLoading(false)
            }

            override fun onError(e: Throwable) {
                viewState.showProgress(false)
                viewState.showCityLoading(true)
            }
        }, null)
    }

    /**
     * An id missing from cities is ignored with no view update.
     */
    private fun selectCityById(useCityLocation: Boolean, cityId: Int) {
        cities.firstOrNull { it.id == cityId }?.let { city ->
            applyCity(useCityLocation, city)
            showSelection(city.name, deliveryType, availableDeliveryTypes)
            refreshView()
        }
    }

    /**
     * The order matters. targetLocation is resolved before the pickup points because their
     * distances are measured from it, and the points are built before the delivery types because
     * buildDeliveryTypes reads selfPickupPoints.
     */
    private fun applyCity(useCityLocation: Boolean, city: City) {
        selectedCityId = city.id
        targetLocation = resolveLocation(useCityLocation, Location(city.latitude, city.longitude))
        selfPickupPoints = buildSelfPickupPoints(city.departments, city.name)
        availableDeliveryTypes = buildDeliveryTypes(city.canDeliver)
        if (selfPickupPoints.isEmpty()) {
            deliveryType = DeliveryType.DELIVERY
        }
    }

    /**
     * Order is DELIVERY then SELF. A city with canDeliver false and no active departments yields
     * an empty list.
     */
    private fun buildDeliveryTypes(canDeliver: Boolean): List<DeliveryType> {
        val types = mutableListOf<DeliveryType>()
        if (canDeliver) {
            types.add(DeliveryType.DELIVERY)
        }
        if (selfPickupPoints.isNotEmpty()) {
            types.add(DeliveryType.SELF)
        }
        return types
    }

    /**
     * Distances come from the current targetLocation, and a null distance becomes 0. The
     * department matching preferredDepartmentId is marked selected and the list keeps its given
     * order. Without such a match the points are sorted by sortOrder and the first is selected.
     * The early return keeps first() from running on an empty list.
     */
    private fun buildSelfPickupPoints(departments: List<Department>, cityName: String): List<DeliveryAddress> {
        if (departments.none { it.isActive }) {
            return emptyList()
        }
        val points = mutableListOf<DeliveryAddress>()
        var hasSelected = false
        for (department in departments) {
            if (!department.isActive) {
                continue
            }
            val deliveryAddress = deliveryAddressModelMapper.fromDepartment(department, cityName).apply {
                title = department.name
                val distance = DistanceUtils.calculate(
                    targetLocation.latitude,
                    targetLocation.longitude,
                    department.latitude,
                    department.longitude
                )
                this.distance = distance ?: 0
                if (department.id == preferredDepartmentId) {
                    selected = true
                    hasSelected = true
                }
            }
            points += deliveryAddress
        }

        if (!hasSelected) {
            if (points.size > 1) {
                points.sortWith { o1, o2 -> compareValues(o1.sortOrder, o2.sortOrder) }
            }
            points.first().selected = true
        }
        return points
    }

    /**
     * Precedence is: an existing non-NaN targetLocation, then the pending address, then a valid
     * user location, then the city center. useCityLocation = true skips the middle two. For
     * example, with a NaN target, a pending address and false, the pending address's coordinates
     * win.
     */
    private fun resolveLocation(useCityLocation: Boolean, cityLocation: Location): Location {
        val current = pendingAddress
        val userLocation = userLocation
        return when {
            hasTargetLocation() -> targetLocation
            !useCityLocation && current != null && current.hasCoordinates() -> Location(current.latitude, current.longitude)
            !useCityLocation && userLocation != null && userLocation.isValid -> userLocation
            else -> cityLocation
        }
    }

    /**
     * An UNDEFINED cart type is stored as DELIVERY; a null department id or address leaves the
     * previous value in place.
     */
    private fun applyDeliveryState(type: DeliveryType, address: AddressPoint?, departmentId: Int?) {
        departmentId?.let {
            preferredDepartmentId = it
        }
        deliveryType = if (type == DeliveryType.UNDEFINED) DeliveryType.DELIVERY else type
        address?.let {
            pendingAddress = deliveryAddressModelMapper.fromAddressPointCoordinates(it)
        }
    }

    /**
     * Reads selectedCityId and deliveryType at call time, so it must be called after the selection
     * is final.
     */
    private fun buildDeliveryRequest(address: AddressPoint?, departmentId: Int?): SetDeliveryTypeUseCase.Params {
        return SetDeliveryTypeUseCase.Params(selectedCityId, deliveryType, departmentId, address, false, CheckMode.CHECK)
    }

    /**
     * In SELF mode the selected pickup point, or the first one which then gets marked, becomes
     * both selectedAddress and the camera target. In other modes the map just re-centers on the
     * current target, and moveMapToLocation geocodes only in DELIVERY.
     */
    private fun refreshView() {
        if (deliveryType == DeliveryType.SELF && selfPickupPoints.isNotEmpty()) {
            val selectedPoint = selfPickupPoints.firstOrNull { it.selected } ?: selfPickupPoints.first().apply {
                selected = true
            }
            selectedAddress = selectedPoint
            targetLocation = Location(selectedPoint.latitude, selectedPoint.longitude)
            viewState.setMapObjects(selfPickupPoints)
        }
        moveMapToLocation()
    }

    private fun showSelection(cityName: String, deliveryType: DeliveryType, deliveryTypes: List<DeliveryType>) {
        viewState.showCityName(cityName)
        viewState.showDeliveryTypes(deliveryTypes, deliveryType)
    }

    /**
     * After a switch the ids match, which ends the chain selectCityById → refreshView →
     * moveMapToLocation → updateAddressForLocation → syncCity.
     */
    private fun syncCity(address: DeliveryAddress) {
        if (address.cityId != selectedCityId) {
            // useCityLocation = true makes applyCity ignore the pending address and the user location.
            selectCityById(true, address.cityId)
        }
    }

    private fun hasTargetLocation() = !targetLocation.latitude.isNaN() && !targetLocation.longitude.isNaN()

    /**
     * Leaving DELIVERY cancels pending geocoding and submit requests and clears the map busy
     * state; choosing DELIVERY changes nothing here.
     */
    private fun resetDeliveryServices(type: DeliveryType) {
        if (type != DeliveryType.DELIVERY) {
            getAddressByLocationUseCase.cancel()
            setDeliveryTypeUseCase.cancel()
            viewState.setMapState(false, false)
        }
    }

    /**
     * Zoom is fixed at 15; the address lookup follows every camera move.
     */
    private fun moveMapToLocation() {
        val location = targetLocation
        viewState.moveCameraTo(location.latitude, location.longitude, 15f)
        updateAddressForLocation(location.latitude, location.longitude)
    }

    /**
     * The city falls back from the cart's city to the first loaded city, and then to id 1 when
     * cities is empty. Passing false lets the pending address or user location set the camera.
     */
    private fun loadCartCity() {
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                applyDeliveryState(cart.deliveryType, cart.addressPoint, cart.departmentId)

                val cartCity = cart.cityId?.let { cityId -> cities.firstOrNull { it.id == cityId } }
                val selectedCity = cartCity ?: cities.firstOrNull()
                selectCityById(false, selectedCity?.id ?: 1)

                viewState.showProgress(false)
                viewState.showCityLoading(false)
            }

            override fun onError(e: Throwable) {
                viewState.showProgress(false)
                viewState.showCityLoading(true)
            }
        }, null)
    }

    fun retryLoading() {
        loadCities()
    }

    /**
     * In SELF mode refreshView re-centers on the selected pickup point, replacing the
     * targetLocation set here.
     */
    fun detectCurrentLocation() {
        viewState.showProgress(true)
        getCurrentLocationUseCase.execute(object : Callback<Location>() {
            override fun onSuccess(location: Location) {
                viewState.showProgress(false)
                userLocation = location
                targetLocation = location
                if (deliveryType == DeliveryType.SELF) {
                    refreshView()
                } else {
                    moveMapToLocation()
                }
            }

            override fun onError(e: Throwable) {
                viewState.showProgress(false)
                viewState.showError(e.message)
            }
        }, null)
    }

    /**
     * Skips addresses with a NaN coordinate. The result is written into the given address object
     * before it is shown again.
     */
    fun loadDeliveryInfo(address: DeliveryAddress) {
        val latitude = address.latitude
        val longitude = address.longitude
        if (latitude.isNaN() || longitude.isNaN()) {
            return
        }
        getDeliveryInfoByLocationUseCase.execute(object : Callback<DeliveryInfo>() {
            override fun onSuccess(deliveryInfo: DeliveryInfo) {
                address.deliveryInfo = deliveryInfo
                viewState.showDeliveryAddress(address)
            }

            override fun onError(e: Throwable) {
                viewState.showAddressError(true)
            }
        }, GetDeliveryInfoByLocationUseCase.Params(latitude, longitude))
    }

    /**
     * An address that is not resolved is first sent through selectAddress to get coordinates, and
     * nothing is submitted on that call.
     */
    fun submitDelivery() {
        if (deliveryType == DeliveryType.UNDEFINED) {
            return
        }
        val address = selectedAddress ?: return

        if (!address.isResolved()) {
            selectAddress(address, true)
            return
        }
        // Only two combinations build a request. DELIVERY needs a MAP or ADDRESS address with an
        // addressPoint, and SELF or SELF_CAR needs a DEPARTMENT address with a departmentId. Any
        // other combination returns without feedback.
        val request = when {
            deliveryType == DeliveryType.DELIVERY &&
                    (address.type == DeliveryAddress.Type.MAP || address.type == DeliveryAddress.Type.ADDRESS) &&
                    address.addressPoint != null -> {
                buildDeliveryRequest(address.addressPoint, null)
            }

            (deliveryType == DeliveryType.SELF || deliveryType == DeliveryType.SELF_CAR) &&
                    address.type == DeliveryAddress.Type.DEPARTMENT &&
                    address.departmentId != null -> {
                buildDeliveryRequest(null, address.departmentId)
            }

            else -> return
        }
        viewState.showProgress(true)
        setDeliveryTypeUseCase.execute(object : Callback<Boolean>() {
            // Navigation happens whatever the boolean is; only tracking depends on it being true.
            override fun onSuccess(success: Boolean) {
                if (success) {
                    trackDeliveryType(request.deliveryType)
                }
                viewState.showProgress(false)
                viewState.navigateBack(false)
            }

            override fun onError(e: Throwable) {
                viewState.showProgress(false)
                viewState.showError(e.message)
            }
        }, request)
    }

    /**
     * First cancels any pending reverse-geocode from earlier map moves.
     */
    fun onAddressSelected(address: DeliveryAddress) {
        getAddressByLocationUseCase.cancel()
        when (address.type) {
            DeliveryAddress.Type.MAP -> selectAddress(address)
            DeliveryAddress.Type.ADDRESS -> {
                pendingAddress = address
                selectAddress(address)
            }

            DeliveryAddress.Type.DEPARTMENT -> {
                // Exactly the matching department stays selected, and refreshView then makes it
                // selectedAddress.
                for (point in selfPickupPoints) {
                    point.selected = point.departmentId == address.departmentId
                }
                refreshView()
            }

            else -> {}
        }
    }

    /**
     * Clears the previous address, camera target and preferred department so the new city starts
     * fresh. With true, resolveLocation ignores the pending address and user location.
     */
    fun selectCity(cityId: Int) {
        selectedAddress = null
        targetLocation = DEFAULT_LOCATION
        preferredDepartmentId = -1
        selectCityById(true, cityId)
    }

    /**
     * resetDeliveryServices sees the new value before deliveryType changes, so only leaving for a
     * non-DELIVERY type cancels requests.
     */
    fun onDeliveryTypeSelected(value: DeliveryType) {
        resetDeliveryServices(value)
        deliveryType = value
        refreshView()
        viewState.showDeliveryTypes(availableDeliveryTypes, deliveryType)
    }

    fun showSearchDialog() {
        // The delivery type is passed as its ordinal, and DEFAULT_LOCATION is used when no user
        // location is known.
        viewState.showSearchDialog(deliveryType.ordinal, selectedCityId, (userLocation?.toCoordinatesHolder()) ?: DEFAULT_LOCATION.toCoordinatesHolder())
    }

    fun showCityChooser() {
        if (cities.size > 1) {
            viewState.navigateToCitySelection(selectedCityId)
        }
    }

    fun resetFlags() {
        // The outcome is ignored on both paths.
        changeFlagsSelectDeliveryUseCase.execute(object : Callback<Unit>() {
            override fun onSuccess(result: Unit) {
            }

            override fun onError(e: Throwable) {
            }
        }, true)
    }

    /**
     * Moves under 5 from the current target (for example 3) are ignored; a null distance counts as
     * a real move.
     */
    fun onMapMoved(latitude: Double, longitude: Double) {
        val currentDistance = DistanceUtils.calculate(targetLocation.latitude, targetLocation.longitude, latitude, longitude)
        if (currentDistance != null && currentDistance < 5) {
            return
        }
        targetLocation = Location(latitude, longitude)
        updateAddressForLocation(latitude, longitude)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadCities()
    }

    /**
     * Cancels the location request before detaching so its callback does not reach the view state.
     */
    override fun detachView(view: SelectDeliveryView?) {
        getCurrentLocationUseCase.cancel()
        super.detachView(view)
    }

    /**
     * The geocode is cancelled even when the early returns below apply. In DELIVERY mode, moving 5
     * or more from the selected address clears the address error and puts the map into its second
     * flagged state.
     */
    fun onLocationChanged(latitude: Double, longitude: Double) {
        getAddressByLocationUseCase.cancel()

        val address = selectedAddress ?: return
        if (deliveryType != DeliveryType.DELIVERY) {
            return
        }
        val addressPoint = address.addressPoint
        if (addressPoint == null) {
            return
        }
        val distance = DistanceUtils.calculate(address.latitude, address.longitude, latitude, longitude)
        if (distance != null && distance < 5) {
            return
        }
        viewState.showAddressError(false)
        viewState.setMapState(false, true)
    }

    fun setNeedsLocation(needsLocation: Boolean) {
        this.needsLocation = needsLocation
    }
}
