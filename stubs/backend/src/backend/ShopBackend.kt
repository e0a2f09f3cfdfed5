// The shop backend replacement: a small HTTP server on this machine that serves the API the app
// calls (ApiMethods, LogMethods), with its state in memory. Each area of the API registers its
// routes from its own file; answers are computed from the state, never canned.
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class ShopBackend private constructor() {

    class Call(
        val method: String,
        val path: String,
        val pathParams: Map<String, String>,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val bodyBytes: ByteArray,
        private val gson: Gson
    ) {
        val body: String = bodyBytes.decodeToString()

        fun <T> body(type: Class<T>): T = gson.fromJson(body, type)
        fun header(name: String): String? = headers[name.lowercase()]
    }

    /** An answer with another status than 200. */
    class Reply(val code: Int, val body: Any? = null)

    private class Route(val method: String, val segments: List<String>, val handler: (Call) -> Any?)

    val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create()
    val state = ShopState()
    private val routes = mutableListOf<Route>()
    private val failures = mutableMapOf<String, Int>()
    private val holds = mutableMapOf<String, CountDownLatch>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The API's base URL, as the app's obterel.api.url setting takes it. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/api/"

    fun route(method: String, path: String, handler: (Call) -> Any?) {
        routes += Route(method, path.split('/'), handler)
    }

    /** Makes the next call to a path fail with a server error code, as a broken server would. */
    fun failNext(path: String, code: Int) {
        synchronized(failures) { failures[path] = code }
    }

    /**
     * Paths whose every call fails with a server error, as a part of the server that is down
     * would, until the test takes them out.
     */
    val down: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    /**
     * Holds the next answer to a path, worked out but not sent, until the test counts the latch
     * down, as a slow network would.
     */
    fun holdNext(path: String): CountDownLatch = CountDownLatch(1).also { synchronized(holds) { holds[path] = it } }

    private fun handle(exchange: HttpExchange) {
        val (code, answer) = try {
            answer(exchange)
        } catch (e: Exception) {
            500 to mapOf("error" to e.toString())
        }
        synchronized(holds) { holds.remove(exchange.requestURI.path.removePrefix("/api/")) }?.await(30, TimeUnit.SECONDS)
        val bytes = (if (answer is String) answer else gson.toJson(answer)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(exchange: HttpExchange): Pair<Int, Any?> {
        val path = exchange.requestURI.path.removePrefix("/api/")
        synchronized(failures) { failures.remove(path) ?: 500.takeIf { path in down } }?.let { return it to mapOf("error" to "server error") }
        val segments = path.split('/')
        for (route in routes) {
            if (route.method != exchange.requestMethod || route.segments.size != segments.size) continue
            val params = mutableMapOf<String, String>()
            val matches = route.segments.indices.all { i ->
                val part = route.segments[i]
                if (part.startsWith("{")) {
                    params[part.trim('{', '}')] = segments[i]
                    true
                } else {
                    part == segments[i]
                }
            }
            if (!matches) continue
            val call = Call(
                exchange.requestMethod, path, params, query(exchange.requestURI.rawQuery),
                exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() },
                exchange.requestBody.readBytes(), gson
            )
            val result = synchronized(state) { route.handler(call) }
            return if (result is Reply) result.code to result.body else 200 to result
        }
        return 404 to mapOf("error" to "not found: $path")
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&')
        .filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    fun stop() = server.stop(0)

    companion object {
        /** Starts the replacement on a free loopback port, seeded from shop.json. */
        fun start(): ShopBackend = ShopBackend().apply {
            UserRoutes.register(this)
            LogRoutes.register(this)
            AddressRoutes.register(this)
            CatalogRoutes.register(this)
            CartRoutes.register(this)
            BonusRoutes.register(this)
            LoginRoutes.register(this)
            CheckoutRoutes.register(this)
            ProductRoutes.register(this)
            OrderRoutes.register(this)
            ProfileRoutes.register(this)
            PaymentRoutes.register(this)
            server.createContext("/") { handle(it) }
            server.executor = Executors.newFixedThreadPool(4)
            server.start()
        }
    }
}
