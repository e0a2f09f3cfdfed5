// The shop backend replacement's state, in memory.
package backend

import model.Address
import model.Banners
import model.CatalogItem
import model.Category
import model.Settings
import region.Region
import response.MessagesResponse
import response.ScoreOrderInfoResponse

class ShopState {
    /** Push tokens by the installation (Device-Token header) that sent them. */
    val pushTokens = mutableMapOf<String, String>()

    /** Error reports the app sent to mobile-log. */
    val errorLogs = mutableListOf<Map<String, Any?>>()

    /** The cities with their zones, restaurants and streets; tests may change them. */
    val cities: MutableList<SeedCity> = ShopData.list("cities", Array<SeedCity>::class.java).toMutableList()

    val regions: MutableList<Region> = ShopData.list("regions", Array<Region>::class.java).toMutableList()

    /** Carts by their id (the Shared-Cart header). */
    val carts = mutableMapOf<Int, CartState>()

    /** The cart each installation (Device-Token) used last. */
    val deviceCarts = mutableMapOf<String, Int>()

    /** Saved addresses by customer (session token, else Device-Token). */
    val savedAddresses = mutableMapOf<String, MutableList<Address>>()

    /** The menu: its categories and their products. */
    val categories: MutableList<Category> = ShopData.list("categories", Array<Category>::class.java).toMutableList()

    val products: MutableList<CatalogItem> = ShopData.list("products", Array<CatalogItem>::class.java).toMutableList()

    /** The home screen's banners, and the stories of each promo page. */
    val banners: MutableList<Banners.Banner> = ShopData.list("banners", Array<Banners.Banner>::class.java).toMutableList()

    val promoPages: MutableMap<Int, List<Banners.Banner>> =
        ShopData.list("promoPages", Array<SeedPromoPage>::class.java).associate { it.id to it.banners }.toMutableMap()

    /** The customer's past search queries, newest first. */
    val searchHistory: MutableList<String> = ShopData.list("searchHistory", Array<String>::class.java).toMutableList()

    val recommended: MutableList<SeedRecommended> = ShopData.list("recommended", Array<SeedRecommended>::class.java).toMutableList()

    val messages: MutableList<MessagesResponse.Message> =
        ShopData.list("messages", Array<MessagesResponse.Message>::class.java).toMutableList()

    /** Finished orders the customer has not rated yet, the latest first. */
    val unratedOrders: MutableList<ScoreOrderInfoResponse> =
        ShopData.list("unratedOrders", Array<ScoreOrderInfoResponse>::class.java).toMutableList()

    var settings = Settings()

    /** The cart's terms, promo codes, promo events, additional products and compensations. */
    val cartSeed: CartSeed = ShopData.section("cart", CartSeed::class.java)

    /** The checkout's choices by cart id, the orders cart/send made, and bonus balances by session token. */
    val checkouts = mutableMapOf<Int, CheckoutState>()
    val sentOrders = mutableListOf<SentOrder>()

    /** The banks of the SBP members list, and the online payments of orders by their number. */
    val sbpMembers: MutableList<xf.SbpMembersResponse.Member> =
        ShopData.list("sbpMembers", Array<xf.SbpMembersResponse.Member>::class.java).toMutableList()
    val payments = mutableMapOf<String, Payment>()

    /** The card gateway's public key, named in the online option; without one no card is asked for. */
    var cardPublicKey: String? = null
    val bonusBalances = mutableMapOf<String, Int>()

    /** The bonus program, the customer's bonuses, payment options and the kitchen's busy hours. */
    val checkoutSeed: CheckoutSeed = ShopData.section("checkout", CheckoutSeed::class.java)

    fun checkoutOf(cart: CartState): CheckoutState = checkouts.getOrPut(cart.id) { CheckoutState() }

    /** The installation's last cart, else a new one. */
    fun cartOf(device: String): CartState =
        carts[deviceCarts[device]]
            ?: CartState((carts.keys.maxOrNull() ?: 0) + 1).also { carts[it.id] = it; deviceCarts[device] = it.id }

    /** The cart the Shared-Cart header names, else the installation's (Device-Token) last one. */
    fun cartOf(call: ShopBackend.Call): CartState {
        val device = call.header("Device-Token") ?: "anonymous"
        val cart = call.header("Shared-Cart")?.toIntOrNull()?.let { carts[it] } ?: cartOf(device)
        deviceCarts[device] = cart.id
        return cart
    }
}

/** A promo page as seeded: its id and its stories. */
data class SeedPromoPage(val id: Int = 0, val banners: List<Banners.Banner> = emptyList())

/** A group of recommended products as seeded, by the products' ids. */
data class SeedRecommended(val id: Int = 0, val title: String = "", val productIds: List<Int> = emptyList())
