// The shop backend replacement: user/* routes.
package backend

object UserRoutes {
    fun register(backend: ShopBackend) = with(backend) {
        route("POST", "user/push") { call ->
            val token = call.body(Map::class.java)["token"] as? String
            val device = call.header("Device-Token")
            if (token.isNullOrBlank() || device == null) return@route ShopBackend.Reply(400, mapOf("error" to "token required"))
            state.pushTokens[device] = token
            null
        }
    }
}
