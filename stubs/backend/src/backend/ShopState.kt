// The shop backend replacement's state, in memory.
package backend

import model.CatalogItem

class ShopState {
    /** Push tokens by the installation (Device-Token header) that sent them. */
    val pushTokens = mutableMapOf<String, String>()

    /** Error reports the app sent to mobile-log. */
    val errorLogs = mutableListOf<Map<String, Any?>>()

    /** The menu's products. */
    val menu: List<CatalogItem> = ShopData.section("products", Array<CatalogItem>::class.java).toList()

    /** The groups of products recommended for the cart. */
    val recommendedGroups: List<SeedRecommended> = ShopData.section("recommended", Array<SeedRecommended>::class.java).toList()

    /** The cart's terms, promo codes, promo events, additional products and compensations. */
    val cartSeed: CartSeed = ShopData.section("cart", CartSeed::class.java)

    /** The carts by the installation (Device-Token header) they belong to. */
    val cartStates = mutableMapOf<String, CartState>()

    fun cartOf(device: String): CartState = cartStates.getOrPut(device) { CartState(cartStates.size + 1) }

    fun cartOf(call: ShopBackend.Call): CartState = cartOf(call.header("Device-Token") ?: call.header("Shared-Cart") ?: "anonymous")
}
