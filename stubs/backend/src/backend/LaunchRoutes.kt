// The shop backend replacement: what the app reads at launch (info/settings, cart).
package backend

import model.Cart

object LaunchRoutes {
    fun register(backend: ShopBackend) = with(backend) {
        route("GET", "info/settings") { state.settings }

        route("GET", "cart") { call ->
            val device = call.header("Device-Token") ?: return@route ShopBackend.Reply(400, mapOf("error" to "device token required"))
            val cart = state.cartOf(device)
            // A new cart, with nothing in it yet, has status "0".
            Cart(
                id = cart.id,
                status = if (cart.items.isEmpty()) "0" else "1",
                items = cart.items.toList(),
                count = cart.items.sumOf { it.count },
                itemsAmount = cart.items.sumOf { it.price * it.count }
            )
        }
    }
}
