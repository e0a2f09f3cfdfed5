// The shop backend replacement: the app's error log.
package backend

object LogRoutes {
    fun register(backend: ShopBackend) = with(backend) {
        route("POST", "mobile-log") { call ->
            @Suppress("UNCHECKED_CAST")
            state.errorLogs += call.body(Map::class.java) as Map<String, Any?>
            emptyMap<String, Any>()
        }
    }
}
