/*
 * Runs the address-on-map screen. Startup is a strict chain: loadCities, then loadCart, then (if
 * location permission was granted) locate, then chooseCity. chooseCity needs the city list, and it
 * uses the cart and the user location to pick a city and a start point. applyCity resets the
 * selection and then sends the view down the delivery path or the pickup path. On the delivery
 * path, every marker position goes through resolve, which geocodes it into selected plus
 * selectedInfo. On the pickup path, selected is a restaurant. confirmAddress sends whichever is
 * selected to SetDeliveryTypeUseCase. For pickup it also shows the cart's stop list before
 * leaving.
 */
package ru.obterel.android.feature.address.screen.map

import address.AddressModel
import analytics.Analytics2
import callback.Callback
import cart.SetDeliveryTypeUseCase
import city.GetCitiesUseCase
import errors.LocationNotFoundException
import fg.GetLastObtainedCartUseCase
import flags.ChangeFlagsSelectDeliveryUseCase
import geo.GetAddressByLocationUseCase
import geo.GetCoordinatesUseCase
import geo.GetCurrentLocationUseCase
import java.util.TimeZone
import javax.inject.Inject
import location.DistanceUtils
import location.Location
import mapscreen.SelectAddressOnMapView
import model.Address
import model.Cart
import model.CheckMode
import model.City
import model.AddressPoint
import model.DeliveryType
import moxy.InjectViewState
import ng.GetUserAddressesUseCase
import region.Region
import ru.obterel.android.R
import ru.obterel.android.presenter.BasePresenter
import stoplist.StopListNewDialog

/**
 * The address map. For delivery, the point under the marker (moved by the user, a saved address,
 * a search result or the device location) becomes an address with its delivery price and time;
 * for pickup, the city's open restaurants are offered, one preselected. Confirm stores the choice
 * in the cart.
 */
@InjectViewState
class SelectAddressOnMapPresenter @Inject constructor(
    private val getCitiesUseCase: GetCitiesUseCase,
    private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
    private val getCurrentLocationUseCase: GetCurrentLocationUseCase,
    private val getAddressByLocationUseCase: GetAddressByLocationUseCase,
    private val getCoordinatesUseCase: GetCoordinatesUseCase,
    private val getUserAddressesUseCase: GetUserAddressesUseCase,
    private val setDeliveryTypeUseCase: SetDeliveryTypeUseCase,
    private val changeFlagsSelectDeliveryUseCase: ChangeFlagsSelectDeliveryUseCase,
    private val analytics: Analytics2
) : BasePresenter<SelectAddressOnMapView>() {

    /**
     * Filled once by loadCities. chooseCity and onCitySelected look cities up only in this list.
     */
    private var cities: List<City> = emptyList()
    private var city: City? = null
    private var deliveryType = DeliveryType.DELIVERY
    private var departments: List<AddressModel.Department> = emptyList()
    /**
     * The address that confirm will send. It is null while a lookup is pending, while the map is
     * being dragged, or after the type or city changes, and confirmAddress does nothing while it
     * is null.
     */
    private var selected: AddressModel? = null
    /** The geocoded address of the delivery point selected. */
    private var selectedInfo: AddressPoint? = null
    /**
     * The delivery marker position. It starts as Location.default(), and showDelivery and
     * onAddressClick use it only when isValid holds.
     */
    private var mapPoint: Location = Location.default()
    /**
     * The last fix from locate. It stays null until the first location succeeds.
     */
    private var userLocation: Location? = null
    /**
     * The cart's delivery point, kept only for delivery carts with coordinates. chooseCity uses it
     * only when its city matches the chosen one.
     */
    private var cartAddress: AddressPoint? = null
    /**
     * The restaurant to preselect for pickup. It starts as the cart's restaurant and is cleared
     * when the user switches city or asks for the current location.
     */
    private var preferredDepartmentId: Int? = null
    /**
     * Must be set before the first view attach, because start reads it to decide whether to ask
     * for a location.
     */
    private var locationPermissionGranted = false

    fun setLocationPermissionGranted(granted: Boolean) {
        locationPermissionGranted = granted
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setupAccessibility()
        // Sent with true, and its result is ignored either way.
        changeFlagsSelectDeliveryUseCase.execute(object : Callback<Unit>() {
            override fun onSuccess(t: Unit) = Unit
            override fun onError(e: Throwable) = Unit
        }, true)
        loadCities()
    }

    private fun loadCities() {
        viewState.setLoading(true)
        getCitiesUseCase.execute(object : Callback<Pair<List<City>, List<Region>>>() {
            override fun onSuccess(result: Pair<List<City>, List<Region>>) {
                cities = result.first
                // The cart is read only after the cities have arrived, because choosing a city
                // needs both.
                loadCart()
            }

            override fun onError(e: Throwable) {
                viewState.setLoading(false)
                showError(e)
            }
        })
    }

    private fun loadCart() {
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) = start(cart)
            // If the cart cannot be read, the screen still opens, with no cart city, address or
            // restaurant preference.
            override fun onError(e: Throwable) = start(null)
        })
    }

    private fun start(cart: Cart?) {
        // Only a pickup cart changes the type. Otherwise it stays DELIVERY, or whatever the user
        // has already chosen.
        if (cart?.deliveryType == DeliveryType.SELF) deliveryType = DeliveryType.SELF
        preferredDepartmentId = cart?.departmentId
        cartAddress = cart?.addressPoint?.takeIf { cart.deliveryType == DeliveryType.DELIVERY && it.hasCoordinates() }
        // With permission, the location is requested first so the nearest city and the start point
        // can use it. If it fails, locate still runs chooseCity, because no city is set yet.
        if (locationPermissionGranted) locate { chooseCity(cart) } else chooseCity(cart)
    }

    /** The cart's city, else the one nearest the user (or the first), which the user is asked to confirm. */
    private fun chooseCity(cart: Cart?) {
        val cartCity = cities.firstOrNull { it.id == cart?.cityId }
        // Example: with no cart city and a user located nearer city B than city A, B is chosen.
        // With no location either, the first city in the list is chosen.
        val city = cartCity ?: nearestCity() ?: cities.firstOrNull()
        if (city == null) {
            viewState.setLoading(false)
            viewState.showMessageRes(R.string.address_cities_empty)
            return
        }
        // The start point comes from the cart address when it is in this city. Otherwise it is the
        // user location. If both are null, applyCity centres on the city.
        val point = cartAddress?.takeIf { it.cityId == city.id }?.let { Location(it.latitude, it.longitude) } ?: userLocation
        applyCity(city, point)
        // The confirm-city bubble is shown only when the city was guessed and another city could
        // be picked instead.
        viewState.setBubbleVisible(cartCity == null && cities.size > 1)
    }

    private fun nearestCity(): City? {
        val location = userLocation ?: return null
        // If calculate returns null, the distance counts as Int.MAX_VALUE, so that city ranks
        // last. An empty list gives null.
        return cities.minByOrNull { DistanceUtils.calculate(location.latitude, location.longitude, it.latitude, it.longitude) ?: Int.MAX_VALUE }
    }

    /** Shows a city: its delivery types (pickup only with an open restaurant) and the current type's places. */
    private fun applyCity(city: City, point: Location?) {
        this.city = city
        selected = null
        // Only active restaurants are offered for pickup. A null name or address becomes an empty
        // string.
        departments = city.departments.filter { it.isActive }.map {
            AddressModel.Department(it.id, it.name.orEmpty(), it.address.orEmpty(), Location(it.latitude, it.longitude), it.sortOrder)
        }
        val types = listOfNotNull(
            DeliveryType.DELIVERY.takeIf { city.canDeliver },
            DeliveryType.SELF.takeIf { departments.isNotEmpty() }
        )
        // Example: a pickup cart in a city with no active restaurant gets types [DELIVERY], so it
        // switches to delivery. If the city neither delivers nor has a restaurant, types is empty,
        // DELIVERY is kept, and only an empty type list is shown.
        if (deliveryType !in types) deliveryType = types.firstOrNull() ?: DeliveryType.DELIVERY
        // A null point puts the marker at the city centre.
        mapPoint = point ?: Location(city.latitude, city.longitude)
        viewState.showCityName(city.name)
        viewState.showDeliveryTypes(types)
        showDeliveryType()
    }

    private fun showDeliveryType() {
        viewState.selectDeliveryType(deliveryType)
        if (deliveryType == DeliveryType.SELF) showDepartments() else showDelivery()
    }

    private fun showDelivery() {
        loadUserAddresses()
        // If the marker has no valid point, it falls back to the city centre. With no city, the
        // saved addresses are still requested, but nothing is geocoded.
        val point = mapPoint.takeIf { it.isValid } ?: city?.let { Location(it.latitude, it.longitude) } ?: return
        viewState.moveToLocation(point)
        resolve(point)
    }

    /** The restaurants nearest the user first; preselected: the cart's, else the nearest, else the first in order. */
    private fun showDepartments() {
        // Stops any delivery lookup, so a late geocode result cannot replace the restaurant
        // selection.
        getAddressByLocationUseCase.cancel()
        viewState.setLoading(false)
        val from = userLocation
        // Distances are recomputed from the current userLocation on every call. Without a
        // location, each distance is null.
        departments = departments.map { department ->
            department.copy(distance = from?.let {
                DistanceUtils.calculate(it.latitude, it.longitude, department.location.latitude, department.location.longitude)
            })
        }
        viewState.showAddresses(DeliveryType.SELF, departments)
        val preselected = departments.firstOrNull { it.id == preferredDepartmentId }
            ?: if (from != null) departments.minByOrNull { it.distance ?: Int.MAX_VALUE } else departments.minByOrNull { it.sortOrder }
        preselected?.let {
            selected = it
            viewState.showAddress(it)
        }
    }

    private fun loadUserAddresses() {
        // The list is scoped to the current city, and nothing is requested before a city is set.
        val cityId = city?.id ?: return
        getUserAddressesUseCase.execute(object : Callback<List<AddressPoint>>() {
            override fun onSuccess(addresses: List<AddressPoint>) {
                val models = addresses.map { info ->
                    val address = Address(id = info.id, cityId = info.cityId, street = info.street, house = info.house,
                        latitude = info.latitude, longitude = info.longitude)
                    // The city name comes from the current city, not from the saved address. A
                    // failed load leaves the list as it was.
                    AddressModel.Delivery.UserAddress(info.id, address, address.shortName, city?.name.orEmpty(),
                        Location(info.latitude, info.longitude), info.cityId)
                }
                viewState.showAddresses(DeliveryType.DELIVERY, models)
            }

            override fun onError(e: Throwable) = Unit
        }, GetUserAddressesUseCase.Params(cityId, null))
    }

    /**
     * Turns the point into an address with its delivery terms. Kept as the saved address given,
     * if any. Outside every delivery zone nothing is selected and the user is told so.
     */
    private fun resolve(point: Location, userAddress: AddressModel.Delivery.UserAddress? = null) {
        val city = city ?: return
        // The previous lookup is cancelled so a slower result for an older point cannot overwrite
        // this one.
        getAddressByLocationUseCase.cancel()
        // Cleared until the result arrives, so confirm cannot send an address from an earlier
        // point.
        selected = null
        viewState.setLoading(true)
        getAddressByLocationUseCase.execute(object : Callback<AddressPoint>() {
            override fun onSuccess(info: AddressPoint) {
                viewState.setLoading(false)
                val model = if (userAddress != null) {
                    // For a saved address, its id, street and house are kept, while coordinates
                    // and delivery terms come from this lookup. selectedInfo is what
                    // confirmAddress sends.
                    selectedInfo = AddressPoint(userAddress.id, city.id, city.name, userAddress.address.street,
                        userAddress.address.house, point.latitude, point.longitude, info.deliveryInfo, info.priceTime)
                    userAddress.copy(priceTime = info.priceTime)
                } else {
                    // For a geocoded point, the city id and name are forced to the current city.
                    selectedInfo = info.copy(cityId = city.id, city = city.name)
                    AddressModel.Delivery.Selected(info.addressLine(), city.name, point, city.id, info.priceTime)
                }
                selected = model
                viewState.showAddress(model)
            }

            override fun onError(e: Throwable) {
                viewState.setLoading(false)
                // Outside every delivery zone the geocoder fails with LocationNotFoundException.
                // That case gets its own message, and selected stays null.
                if (e is LocationNotFoundException) {
                    viewState.showMessageRes(R.string.address_not_in_delivery_area)
                } else {
                    showError(e)
                }
            }
        }, GetAddressByLocationUseCase.Params(point.latitude, point.longitude, city.id, true))
    }

    fun onMapMoveStarted() {
        // A drag in progress invalidates the current address, so confirm is blocked until
        // onMapMoved resolves the new point.
        getAddressByLocationUseCase.cancel()
        selected = null
    }

    fun onMapMoved(latitude: Double, longitude: Double) {
        // In pickup mode, moving the map changes neither the point nor the selection.
        if (deliveryType != DeliveryType.DELIVERY) return
        mapPoint = Location(latitude, longitude)
        resolve(mapPoint)
    }

    /** A restaurant tapped, a saved address chosen or a search result picked; moveMap centres the map on it. */
    fun selectAddress(address: AddressModel, moveMap: Boolean) {
        // A restaurant needs no lookup. A delivery place needs a point before resolve can price
        // it.
        when (address) {
            is AddressModel.Department -> {
                selected = address
                viewState.showAddress(address)
            }

            is AddressModel.Delivery -> if (address.location.isValid) {
                placeDelivery(address, address.location, moveMap)
            } else {
                // A delivery item without valid coordinates is geocoded by its title within the
                // current city, and only then placed. With no city set, nothing happens.
                val cityId = city?.id ?: return
                getCoordinatesUseCase.execute(object : Callback<Pair<Double, Double>>() {
                    override fun onSuccess(point: Pair<Double, Double>) =
                        placeDelivery(address, Location(point.first, point.second), moveMap)

                    override fun onError(e: Throwable) = showError(e)
                }, GetCoordinatesUseCase.Params(cityId, AddressPoint(cityId = cityId, street = address.title)))
            }
        }
    }

    private fun placeDelivery(address: AddressModel.Delivery, point: Location, moveMap: Boolean) {
        mapPoint = point
        if (moveMap) viewState.moveToLocation(point)
        // Only a saved address is passed on, so resolve keeps its identity. Other delivery items
        // become a fresh geocoded selection.
        resolve(point, address as? AddressModel.Delivery.UserAddress)
    }

    fun onDeliveryTypeSelected(type: DeliveryType) {
        if (type == deliveryType) return
        // The pending geocode is dropped and the selection cleared, so nothing from the old type
        // can be confirmed under the new one.
        getAddressByLocationUseCase.cancel()
        deliveryType = type
        selected = null
        showDeliveryType()
    }

    fun onChooseCityClick() {
        viewState.showCitySelection(city?.id)
    }

    fun onCitySelected(cityId: Int) {
        val chosen = cities.firstOrNull { it.id == cityId } ?: return
        viewState.setBubbleVisible(false)
        // Picking the same city only hides the bubble and keeps the current marker and selection.
        if (chosen.id == city?.id) return
        // A new city drops the old restaurant preference, and the marker starts at the city
        // centre.
        preferredDepartmentId = null
        applyCity(chosen, null)
    }

    /** The user confirms the city guessed for them. */
    fun confirmCurrentCity() {
        viewState.setBubbleVisible(false)
    }

    fun onAddressClick() {
        // The search screen gets the type as its ordinal, -1 when there is no city, and a location
        // bias: the user location, else the marker when valid, else null.
        viewState.showDeliverySearch(deliveryType.ordinal, city?.id ?: -1, userLocation ?: mapPoint.takeIf { it.isValid })
    }

    /**
     * The terms are shown only for a delivery selection that has priceTime, so taps during a
     * lookup or in pickup mode do nothing.
     */
    fun onDeliveryTermsClick() {
        (selected as? AddressModel.Delivery)?.priceTime?.let { viewState.showDeliveryTerms(it) }
    }

    /**
     * Falls back to the device's default zone id while no city is set.
     */
    fun displayTimeZone(): String = city?.timeZone ?: TimeZone.getDefault().id

    fun findCurrentLocation() {
        locate(onFailure = { viewState.showMessageRes(R.string.address_location_unknown) }) {
            // Guards the case where locate runs then after a failure, which leaves userLocation
            // null.
            val location = userLocation ?: return@locate
            if (deliveryType == DeliveryType.DELIVERY) {
                mapPoint = location
                viewState.moveToLocation(location)
                resolve(location)
            } else {
                // In pickup mode the cart's restaurant preference is dropped, so showDepartments
                // preselects the nearest restaurant.
                preferredDepartmentId = null
                showDepartments()
            }
        }
    }

    private fun locate(onFailure: () -> Unit = {}, then: () -> Unit) {
        getCurrentLocationUseCase.execute(object : Callback<Location>() {
            override fun onSuccess(location: Location) {
                userLocation = location
                then()
            }

            override fun onError(e: Throwable) {
                onFailure()
                // After a failure, then runs only when there is neither a fix nor a city, which
                // happens during startup. This keeps chooseCity going, while later failures only
                // call onFailure.
                if (userLocation == null && city == null) then()
            }
        })
    }

    fun confirmAddress() {
        val cityId = city?.id ?: return
        // The delivery branch sends selectedInfo, the full geocoded address set by resolve. The
        // pickup branch sends only the restaurant id. Nothing is sent while selected is null.
        val params = when (val address = selected) {
            is AddressModel.Department ->
                SetDeliveryTypeUseCase.Params(cityId, DeliveryType.SELF, address.id, null, false, CheckMode.CHECK)
            is AddressModel.Delivery ->
                SetDeliveryTypeUseCase.Params(cityId, DeliveryType.DELIVERY, null, selectedInfo, false, CheckMode.CHECK)
            null -> return
        }
        viewState.setAddressButtonLoading(true)
        setDeliveryTypeUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(accepted: Boolean) {
                viewState.setAddressButtonLoading(false)
                if (!accepted) {
                    viewState.showMessageRes(R.string.address_delivery_not_accepted)
                    return
                }
                analytics.track(params.deliveryType)
                // Only a pickup confirmation goes through the stop list check before leaving, and
                // delivery leaves at once.
                if (params.deliveryType == DeliveryType.SELF) checkStopList() else viewState.navigateBack(false)
            }

            override fun onError(e: Throwable) {
                viewState.setAddressButtonLoading(false)
                showError(e)
            }
        }, params)
    }

    /** Tells which cart items the chosen restaurant cannot make, then leaves. */
    private fun checkStopList() {
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                // The cart is read again after the type change. Any excludedItems are shown before
                // leaving, and the screen leaves even when the list is empty or the read fails.
                if (cart.excludedItems.isNotEmpty()) {
                    viewState.showStopList(cart.excludedItems.map { StopListNewDialog.StopItem(it.name.orEmpty(), it.count) })
                }
                viewState.navigateBack(false)
            }

            override fun onError(e: Throwable) = viewState.navigateBack(false)
        })
    }

    private fun showError(e: Throwable) {
        val message = e.message
        // A null or blank exception message falls back to the generic error string.
        if (message.isNullOrBlank()) viewState.showMessageRes(R.string.error_default) else viewState.showError(message)
    }

    override fun onDestroy() {
        // Cancels each listed use case before the base teardown.
        listOf(getCitiesUseCase, getLastObtainedCartUseCase, getCurrentLocationUseCase, getAddressByLocationUseCase,
            getCoordinatesUseCase, getUserAddressesUseCase, setDeliveryTypeUseCase).forEach { it.cancel() }
        super.onDestroy()
    }
}
