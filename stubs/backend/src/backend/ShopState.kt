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
import kotlin.random.Random
import model.Order
import java.util.UUID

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

    /** Finished orders the customer has not rated yet, the latest first. */
    val unratedOrders: MutableList<ScoreOrderInfoResponse> =
        ShopData.list("unratedOrders", Array<ScoreOrderInfoResponse>::class.java).toMutableList()

    /** What info/settings answers. */
    var settings: Settings = ShopData.section("settings", Settings::class.java)

    /** The cart's terms, promo codes, promo events, additional products and compensations. */
    val cartSeed: CartSeed = ShopData.section("cart", CartSeed::class.java)

    /** The checkout's choices by cart id, and bonus balances by session token. */
    val checkouts = mutableMapOf<Int, CheckoutState>()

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
        call.header("Authorization")?.let { cart.customer = it }
        return cart
    }

    /** The bonus program: its rules, items and levels (each level's sum is where it ends). */
    var bonusProgram: model.BonusProgram = ShopData.section("bonusProgram", model.BonusProgram::class.java)

    var bonusSettings: model.Settings.BonusSettings = ShopData.section("bonusSettings", model.Settings.BonusSettings::class.java)

    val infoPages: List<model.InfoPage> = ShopData.section("infoPages", Array<model.InfoPage>::class.java).toList()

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
        var levelId: Int? = null,
        /** Whether the customer takes the news by e-mail and the order notifications by SMS. */
        var newsletter: Boolean? = null,
        var smsNotifications: Boolean? = null,
        /** Whether the profile may not be saved without a birthday. */
        var isBirthdayRequired: Boolean = false,
        /** The saved bank cards; the default one isSelected. */
        val cards: MutableList<model.UserInfo.Card> = mutableListOf()
    )

    /** The channels a sign-in code can be sent by. */
    val registerTypes: MutableList<String> = ShopData.section("registerTypes", Array<String>::class.java).toMutableList()

    /** How long a phone waits before another code is sent to it. */
    var signInCodeTimeoutSeconds: Long = ShopData.section("signInCodeTimeoutSeconds", Long::class.java)

    /** A code sent to a phone: the one the sign-in accepts. */
    class SignInCode(val code: String, val type: String?, val sentAt: Long)

    /** The last code sent to each phone. */
    val signInCodes = mutableMapOf<String, SignInCode>()

    /** A sign-in through a messenger; code is set once the user confirmed there. */
    class MessengerSignIn(val phone: String, var code: String? = null)

    /** Messenger sign-ins by their socket token. */
    val messengerSignIns = mutableMapOf<String, MessengerSignIn>()

    /** Signed-in sessions: token to phone. */
    val sessions = mutableMapOf<String, String>()

    /** The user confirmed the sign-in in the messenger: its code goes to the app's socket. */
    fun confirmMessengerSignIn(token: String) {
        messengerSignIns[token]?.code = newCode(6)
    }

    fun newCode(length: Int): String = (1..length).joinToString("") { Random.nextInt(10).toString() }

    /** The customers' orders and what happens to them. */
    val orders = OrdersState { cities }

    /** Orders kept for a customer (by session token) besides the placed ones. */
    val customerOrders = mutableMapOf<String, MutableList<Order>>()

    /** The support chat of each customer, by session token. */
    val chats = mutableMapOf<String, SupportChat>()

    /** Who answers the support chat. */
    val supportOperator: SupportOperator = ShopData.section("supportOperator", SupportOperator::class.java)

    class SupportOperator(val name: String = "", val avatar: String? = null)

    /** Pictures sent to the chat: their size in bytes by the message that carries them. */
    val chatFiles = mutableMapOf<Int, Int>()

    private var nextId = 1

    fun nextId(): Int = nextId++

    /** The customer's support chat: its messages oldest first; chatId is null until one starts. */
    class SupportChat(
        var chatId: Int? = null,
        var status: String? = null,
        val messages: MutableList<MessagesResponse.Message> = mutableListOf(),
        val votes: MutableSet<Int> = mutableSetOf()
    )

    /** Signs a customer in with a phone number, as user/registerCheck does: the new session token. */
    fun signIn(phone: String, name: String? = null): String {
        val token = UUID.randomUUID().toString()
        sessions[token] = phone
        users[token] = User(name = name, phone = phone)
        return token
    }

    fun chatOf(token: String): SupportChat = chats.getOrPut(token) { SupportChat() }

    /** A message of the chat, stamped a minute after the one before, so that the order holds. */
    fun addMessage(
        token: String, text: String?, isOperator: Boolean, image: String? = null, isVotable: Boolean = isOperator
    ): MessagesResponse.Message {
        val id = nextId()
        val message = MessagesResponse.Message(
            id = id, text = text, date = java.util.Date(CHAT_START + id * 60_000L), isRead = !isOperator, isOperator = isOperator,
            image = image, isVotable = isVotable
        )
        chatOf(token).messages += message
        return message
    }

    /** The operator answers the customer's chat. */
    fun answer(token: String, text: String) = addMessage(token, text, isOperator = true)

    private companion object {
        const val CHAT_START = 1_700_000_000_000L
    }
}

/** A promo page as seeded: its id and its stories. */
data class SeedPromoPage(val id: Int = 0, val banners: List<Banners.Banner> = emptyList())

/** A group of recommended products as seeded, by the products' ids. */
data class SeedRecommended(val id: Int = 0, val title: String = "", val productIds: List<Int> = emptyList())
