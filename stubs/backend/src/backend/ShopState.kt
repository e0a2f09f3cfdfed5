// The shop backend replacement's state, in memory.
package backend

import model.Address
import model.Banners
import model.Cart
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
    val carts = mutableMapOf<Int, Cart>()

    /** The cart each installation (Device-Token) used last. */
    val deviceCarts = mutableMapOf<String, Int>()

    /** The order flags set on each cart, by cart id. */
    val cartFlags = mutableMapOf<Int, Cart.Flags>()

    /** Saved addresses by customer (session token, else Device-Token). */
    val savedAddresses = mutableMapOf<String, MutableList<Address>>()

    /** The menu: its categories and their products. */
    val categories: MutableList<Category> = ShopData.list("categories", Array<Category>::class.java).toMutableList()

    val products: MutableList<CatalogItem> = ShopData.list("products", Array<CatalogItem>::class.java).toMutableList()

    /** The least a cart must come to for an order. */
    var minimumAmount = 1000f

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
}

/** A promo page as seeded: its id and its stories. */
data class SeedPromoPage(val id: Int = 0, val banners: List<Banners.Banner> = emptyList())

/** A group of recommended products as seeded, by the products' ids. */
data class SeedRecommended(val id: Int = 0, val title: String = "", val productIds: List<Int> = emptyList())
