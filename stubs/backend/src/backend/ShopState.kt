// The shop backend replacement's state, in memory.
package backend

import model.Address
import model.Cart
import region.Region

class ShopState {
    /** Push tokens by the installation (Device-Token header) that sent them. */
    val pushTokens = mutableMapOf<String, String>()

    /** Error reports the app sent to mobile-log. */
    val errorLogs = mutableListOf<Map<String, Any?>>()

    /** The cities with their zones, restaurants and streets; tests may change them. */
    val cities: MutableList<SeedCity> = ShopData.list("cities", Array<SeedCity>::class.java).toMutableList()

    val regions: MutableList<Region> = ShopData.list("regions", Array<Region>::class.java).toMutableList()

    /** Carts by their id (the Shared-Cart header). */
    val carts = mutableMapOf<Int, Cart>()

    /** The cart each installation (Device-Token) used last. */
    val deviceCarts = mutableMapOf<String, Int>()

    /** The order flags set on each cart, by cart id. */
    val cartFlags = mutableMapOf<Int, Cart.Flags>()

    /** Saved addresses by customer (session token, else Device-Token). */
    val savedAddresses = mutableMapOf<String, MutableList<Address>>()
}
