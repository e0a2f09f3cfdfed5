// The shop backend replacement: the cities, their restaurants, and the cart the restaurants screen
// takes its city from.
package backend

import model.Cart
import response.CitiesResponse
import response.DepartmentsResponse

object DepartmentsRoutes {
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
