// The shop backend replacement's state, in memory.
package backend

import model.CartItem
import model.Settings
import kotlin.random.Random

class ShopState {
    /** Push tokens by the installation (Device-Token header) that sent them. */
    val pushTokens = mutableMapOf<String, String>()

    /** Error reports the app sent to mobile-log. */
    val errorLogs = mutableListOf<Map<String, Any?>>()

    /** What info/settings answers. */
    var settings: Settings = ShopData.section("settings", Settings::class.java)

    /** A cart: its id and lines. */
    class ShopCart(val id: Int, val items: MutableList<CartItem> = mutableListOf())

    /** Carts by the installation (Device-Token header) they belong to. */
    val carts = mutableMapOf<String, ShopCart>()

    fun cartOf(device: String): ShopCart = carts.getOrPut(device) { ShopCart(carts.size + 1) }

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
}
