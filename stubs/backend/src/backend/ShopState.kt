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

    /** The bonus program: its rules, items and levels (each level's sum is where it ends). */
    var bonusProgram: model.BonusProgram = ShopData.read("bonusProgram", model.BonusProgram::class.java)

    var bonusSettings: model.Settings.BonusSettings = ShopData.read("bonusSettings", model.Settings.BonusSettings::class.java)

    val infoPages: List<model.InfoPage> = ShopData.read("infoPages", Array<model.InfoPage>::class.java).toList()

    /** The customers by their session token (the Authorization header's bearer token). */
    val users = mutableMapOf<String, User>()

    /** Bonus card numbers given so far. */
    var bonusCardCount = 0

    class User(
        var name: String? = null,
        var phone: String? = null,
        var email: String? = null,
        var gender: Int? = null,
        var birthday: java.util.Date? = null,
        /** The bonus card's number, null while the customer has none. */
        var bonusCard: String? = null,
        /** Bonus points on the card. */
        var bonusBalance: Double = 0.0,
        /** What the customer's orders came to, which decides the bonus level. */
        var purchaseSum: Float = 0f,
        /** A level set by hand, in place of the one the purchases reach. */
        var levelId: Int? = null
    )
}
