// The shop backend replacement's state, in memory.
package backend

import model.Cart
import model.City
import model.Department

class ShopState {
    /** Push tokens by the installation (Device-Token header) that sent them. */
    val pushTokens = mutableMapOf<String, String>()

    /** Error reports the app sent to mobile-log. */
    val errorLogs = mutableListOf<Map<String, Any?>>()

    /** The cities the shop works in. */
    val cities: MutableList<City> = DepartmentsRoutes.seed().map { it.toCity() }.toMutableList()

    /** The restaurants by city id; tests may change them. */
    val departments: MutableMap<Int, MutableList<Department>> =
        DepartmentsRoutes.seed().associate { it.id to it.departments.toMutableList() }.toMutableMap()

    /** Carts by their id (the Shared-Cart header). */
    val carts = mutableMapOf<Int, Cart>()

    var nextCartId = 1
}
