// The shop backend replacement: the menu, its search, banners and promo pages, the last order to
// rate, settings and messages.
package backend

import model.Banners
import model.Catalog
import request.RemoveSearchQueryRequest
import response.BaseResponse
import response.MessagesResponse
import response.RecommendedProductsResponse
import response.ScoreOrderInfoResponse
import response.SearchHistoryResponse

object CatalogRoutes {

    fun register(backend: ShopBackend) = with(backend) {
        route("GET", "menu/catalog") {
            Catalog(state.categories.sortedBy { it.position }.map { category ->
                Catalog.Group(category.id, category.name, category.url, category.position, state.products.filter { it.categoryId == category.id })
            })
        }

        route("GET", "menu/categories") { state.categories }

        route("GET", "menu/product/{id}") { call ->
            state.products.firstOrNull { it.id.toString() == call.pathParams["id"] }
                ?: ShopBackend.Reply(404, mapOf("message" to "Такого блюда нет"))
        }

        route("GET", "menu/search") { call ->
            val query = call.query["query"].orEmpty().trim()
            val found = state.products.filter { query.isNotEmpty() && it.title.contains(query, ignoreCase = true) }
            Catalog(products = found.take(call.query["limit"]?.toIntOrNull() ?: found.size))
        }

        route("GET", "menu/popularSearchRequests") { SearchHistoryResponse(state.searchHistory.toList()) }

        route("POST", "menu/removeSearchRequest") { call ->
            BaseResponse(state.searchHistory.remove(call.body(RemoveSearchQueryRequest::class.java).query))
        }

        route("GET", "menu/recommendedProducts") {
            RecommendedProductsResponse(state.recommended.map { group ->
                RecommendedProductsResponse.Group(group.id, group.title, group.productIds.mapNotNull { id -> state.products.firstOrNull { it.id == id } })
            })
        }

        route("GET", "info/banners") { Banners(state.banners.toList()) }

        route("GET", "info/promoPage/{id}") { call ->
            state.promoPages[call.pathParams["id"]?.toIntOrNull()]?.let { Banners(it) }
                ?: ShopBackend.Reply(404, mapOf("message" to "Страница не найдена"))
        }

        route("GET", "info/settings") { state.settings.copy(bonusSettings = state.bonusSettings) }

        /** The signed-in customer's support chat, newest first; none before a chat has started. */
        route("GET", "user/getMessages") { call ->
            val chat = call.header("Authorization")?.removePrefix("Bearer ")?.let { state.chats[it] }
            val newestFirst = chat?.messages?.reversed().orEmpty()
            val offset = call.query["offset"]?.toIntOrNull() ?: 0
            val max = call.query["max_records"]?.toIntOrNull() ?: newestFirst.size
            MessagesResponse(newestFirst.drop(offset).take(max), newestFirst.size)
        }

        // The seeded prompts until their order is rated, else the latest finished order not rated yet.
        route("GET", "orders/scoreOrderInfo") {
            val orders = state.orders
            state.unratedOrders.firstOrNull { orders.find(it.orderId)?.score == null }
                ?: orders.all.onEach(orders::update).lastOrNull { orders.isFinished(it) && !it.cancelled && it.score == null }
                    ?.let { ScoreOrderInfoResponse(it.id, true, it.id.toString()) }
                ?: ScoreOrderInfoResponse()
        }
    }
}
