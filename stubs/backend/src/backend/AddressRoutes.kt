// The shop backend replacement: cities, restaurants, the cart's city and delivery, geocoding and
// delivery zones, saved addresses. Zones, prices and times come from the seeded city data.
package backend

import model.Address
import model.Cart
import model.City
import model.DeliveryType
import model.Department
import model.PriceTime
import region.Region
import request.DeliveryRequest
import request.GeoAddressRequest
import request.GeoCoordinatesRequest
import request.SelectCityRequest
import request.SuggestRequest
import response.AddressesResponse
import response.CartResponse
import response.CitiesResponse
import response.CoordinatesResponse
import response.DeliveryResponse
import response.DepartmentsResponse
import response.PriceTimeResponse
import response.SuggestionsResponse
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** A city as seeded: what the app sees, plus its delivery zones and its streets for geocoding. */
data class SeedCity(
    val id: Int = 0,
    val name: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val timeZone: String = "Europe/Moscow",
    val workTime: String? = null,
    val zones: List<Zone> = emptyList(),
    val departments: List<SeedDepartment> = emptyList(),
    val streets: List<Street> = emptyList()
) {
    /** A circle around a point where delivery costs price (free from freeFrom) and takes minutes. */
    data class Zone(
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val radiusKm: Double = 0.0,
        val price: Double = 0.0,
        val minutes: Int = 0,
        val freeFrom: Double? = null
    )

    data class Street(val name: String = "", val houses: List<House> = emptyList())
    data class House(val number: String = "", val latitude: Double = 0.0, val longitude: Double = 0.0)

    fun toCity() = City(id, name, latitude, longitude, workTime, timeZone, zones.isNotEmpty(), departments.map { it.toDepartment() })
}

data class SeedDepartment(
    val id: Int = 0,
    val name: String = "",
    val address: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val workTime: String? = null,
    val phone: String? = null,
    val isActive: Boolean = true,
    val isClosed: Boolean = false,
    val isBusy: Boolean = false,
    val sortOrder: Int = 0,
    /** Products the restaurant cannot make now. */
    val stopList: List<Int> = emptyList()
) {
    fun toDepartment() = Department(
        id = id, name = name, address = address, latitude = latitude, longitude = longitude,
        workTime = listOfNotNull(workTime), contacts = Department.Contacts(phone), isActive = isActive,
        isClosed = isClosed, isBusy = isBusy, isDeliveryAvailable = isActive, sortOrder = sortOrder
    )
}

object AddressRoutes {

    fun register(backend: ShopBackend) = with(backend) {
        route("GET", "cities/list") { CitiesResponse(state.cities.map { it.toCity() }, state.regions) }

        route("GET", "cities/departments") { call ->
            val cityId = call.query["city_id"]?.toIntOrNull()
            val cities = state.cities.filter { cityId == null || it.id == cityId }
            DepartmentsResponse(cities.flatMap { city -> city.departments.map { it.toDepartment() } })
        }

        route("POST", "cart/city") { call ->
            val cityId = call.body(SelectCityRequest::class.java).cityId
            if (state.cities.none { it.id == cityId }) return@route ShopBackend.Reply(400, CartResponse(message = "unknown city"))
            val cart = state.cartOf(call)
            if (cart.place.cityId != cityId) {
                cart.place = Cart(id = cart.id, cityId = cityId)
                cart.zone = null
                cart.stopList = emptyList()
            }
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/delivery") { call -> setDelivery(call) }

        route("POST", "geo/address") { call ->
            val request = call.body(GeoAddressRequest::class.java)
            val (street, house, city) = nearestHouse(request.latitude, request.longitude, request.cityId)
                ?: return@route ShopBackend.Reply(404, mapOf("message" to "address not found"))
            Address(cityId = city.id, street = street.name, house = house.number, latitude = house.latitude, longitude = house.longitude)
        }

        route("POST", "geo/coordinates") { call ->
            val request = call.body(GeoCoordinatesRequest::class.java)
            val match = houses(request.cityId).firstOrNull { (street, house, _) ->
                normalize("${street.name} ${house.number}") == normalize(request.address)
            } ?: houses(request.cityId).firstOrNull { (street, house, _) ->
                normalize("${street.name} ${house.number}").contains(normalize(request.address))
            }
            CoordinatesResponse(match?.second?.latitude, match?.second?.longitude)
        }

        route("GET", "geo/priceTime") { call ->
            val latitude = call.query["lat"]?.toDoubleOrNull() ?: return@route ShopBackend.Reply(400, mapOf("message" to "lat required"))
            val longitude = call.query["lon"]?.toDoubleOrNull() ?: return@route ShopBackend.Reply(400, mapOf("message" to "lon required"))
            priceTime(latitude, longitude)
        }

        route("POST", "geo/suggest") { call ->
            val request = call.body(SuggestRequest::class.java)
            val words = request.query.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }
            val found = houses(request.cityId)
                .filter { (street, house, _) -> normalize("${street.name} ${house.number}").let { line -> words.all { it in line } } }
                .sortedBy { (_, house, _) ->
                    if (request.latitude == null || request.longitude == null) 0.0
                    else distanceKm(request.latitude!!, request.longitude!!, house.latitude, house.longitude)
                }
                .take(10)
                .map { (street, house, city) -> SuggestionsResponse.Suggestion("${street.name}, ${house.number}", city.name, house.latitude, house.longitude) }
            SuggestionsResponse(found)
        }

        route("GET", "address") { call ->
            val cityId = call.query["city_id"]?.toIntOrNull()
            val limit = call.query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
            val addresses = state.savedAddresses[userKey(call)].orEmpty().filter { cityId == null || it.cityId == cityId }
            AddressesResponse(addresses.take(limit))
        }
    }


    /** The customer: the session token, else the installation. */
    fun userKey(call: ShopBackend.Call): String =
        call.header("Authorization")?.removePrefix("Bearer ") ?: call.header("Device-Token") ?: "anonymous"

    private fun ShopBackend.setDelivery(call: ShopBackend.Call): Any {
        val request = call.body(DeliveryRequest::class.java)
        val cart = state.cartOf(call)
        val city = state.cities.firstOrNull { it.id == request.cityId }
            ?: return DeliveryResponse(cart.toCart(state), "unknown city")
        when (request.deliveryType) {
            DeliveryType.DELIVERY -> {
                val address = request.address ?: return DeliveryResponse(cart.toCart(state), "no address")
                val latitude = address.latitude
                val longitude = address.longitude
                if (latitude == null || longitude == null) return DeliveryResponse(cart.toCart(state), "address has no point")
                val zone = zoneAt(latitude, longitude)
                if (zone == null || zone.first.id != city.id) return DeliveryResponse(cart.toCart(state), "address is not in a delivery area")
                val line = listOfNotNull(address.street, address.house).joinToString(", ")
                cart.place = Cart(
                    id = cart.id, cityId = city.id, deliveryType = DeliveryType.DELIVERY, address = address,
                    deliveryInfo = Cart.DeliveryInfo(address.id.takeIf { it > 0 }, city.id, line, "${city.name}, $line", null, latitude, longitude),
                    deliveryTimeSeconds = zone.second.minutes * 60
                )
                cart.zone = zone.second
                cart.stopList = emptyList()
            }

            DeliveryType.SELF, DeliveryType.SELF_CAR -> {
                val department = city.departments.firstOrNull { it.id == request.departmentId && it.isActive }
                    ?: return DeliveryResponse(cart.toCart(state), "restaurant is not open for orders")
                cart.place = Cart(id = cart.id, cityId = city.id, deliveryType = request.deliveryType, departmentId = department.id)
                cart.zone = null
                cart.stopList = department.stopList
            }

            else -> return DeliveryResponse(cart.toCart(state), "unknown delivery type")
        }
        return DeliveryResponse(cart.toCart(state))
    }

    private fun ShopBackend.priceTime(latitude: Double, longitude: Double): PriceTimeResponse {
        val (city, zone) = zoneAt(latitude, longitude) ?: return PriceTimeResponse(inDeliveryArea = false)
        val tiers = listOfNotNull(PriceTime.PriceItem(0.0, zone.price), zone.freeFrom?.let { PriceTime.PriceItem(it, 0.0) })
        val terms = listOfNotNull("Доставка ${zone.price.toInt()} ₽", zone.freeFrom?.let { "Бесплатно от ${it.toInt()} ₽" })
        return PriceTimeResponse(zone.price, zone.minutes * 60, true, city.timeZone, terms, tiers)
    }

    /** The cheapest zone that covers the point, with its city. */
    private fun ShopBackend.zoneAt(latitude: Double, longitude: Double): Pair<SeedCity, SeedCity.Zone>? =
        state.cities.flatMap { city -> city.zones.map { city to it } }
            .filter { (_, zone) -> distanceKm(latitude, longitude, zone.latitude, zone.longitude) <= zone.radiusKm }
            .minByOrNull { (_, zone) -> zone.price }

    private fun ShopBackend.houses(cityId: Int?): List<Triple<SeedCity.Street, SeedCity.House, SeedCity>> =
        state.cities.filter { cityId == null || it.id == cityId }
            .flatMap { city -> city.streets.flatMap { street -> street.houses.map { Triple(street, it, city) } } }

    private fun ShopBackend.nearestHouse(latitude: Double, longitude: Double, cityId: Int?) =
        (houses(cityId).ifEmpty { houses(null) })
            .minByOrNull { (_, house, _) -> distanceKm(latitude, longitude, house.latitude, house.longitude) }

    private fun normalize(text: String) = text.lowercase().filter { it.isLetterOrDigit() }

    fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return 6371.0 * 2 * atan2(sqrt(a), sqrt(1 - a))
    }
}
