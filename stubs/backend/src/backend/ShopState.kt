// The shop backend replacement's state, in memory.
package backend

class ShopState {
    /** Push tokens by the installation (Device-Token header) that sent them. */
    val pushTokens = mutableMapOf<String, String>()

    /** Error reports the app sent to mobile-log. */
    val errorLogs = mutableListOf<Map<String, Any?>>()

    /** The customers' orders and what happens to them. */
    val orders = OrdersState()
}
