// The shop backend replacement: the cities, their restaurants, and the cart the restaurants screen
// takes its city from.
package backend

import model.Cart
import model.City
import model.Department
import response.CitiesResponse
import response.DepartmentsResponse

object DepartmentsRoutes {

    /** A city as shop.json seeds it: the app's City with its restaurants. */
    class CitySeed(
        val id: Int = 0,
        val name: String = "",
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val workTime: String? = null,
        val departments: List<Department> = emptyList()
    ) {
        fun toCity() = City(id, name, latitude, longitude, workTime)
    }

    fun seed(): List<CitySeed> = ShopData.list("cities", Array<CitySeed>::class.java)

    fun register(backend: ShopBackend) = with(backend) {
        route("GET", "cities/list") { CitiesResponse(state.cities.toList()) }

        route("GET", "cities/departments") { call ->
            val cityId = call.query["city_id"]?.toIntOrNull()
                ?: return@route ShopBackend.Reply(400, mapOf("error" to "city_id required"))
            val departments = state.departments[cityId]
                ?: return@route ShopBackend.Reply(404, mapOf("error" to "no city $cityId"))
            DepartmentsResponse(departments.toList())
        }

        route("GET", "cart") { call ->
            val token = call.header("Shared-Cart")
                ?: return@route ShopBackend.Reply(400, mapOf("error" to "Shared-Cart required"))
            state.carts[token.toIntOrNull()]
                ?: Cart(id = state.nextCartId++, status = "0", cityId = state.cities.first().id).also { state.carts[it.id!!] = it }
        }
    }
}
