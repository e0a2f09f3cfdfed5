// The shop backend replacement: the menu, its search, banners and promo pages, the cart's
// products and totals (the cart itself is the address routes'), the last order to rate, settings
// and messages.
package backend

import model.Banners
import model.Cart
import model.CartItem
import model.Catalog
import request.AddProductRequest
import request.RemoveSearchQueryRequest
import response.BaseResponse
import response.CartResponse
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

        route("GET", "info/settings") { state.settings }

        route("GET", "user/getMessages") { MessagesResponse(state.messages.toList(), state.messages.size) }

        route("GET", "orders/scoreOrderInfo") { state.unratedOrders.firstOrNull() ?: ScoreOrderInfoResponse() }

        route("POST", "cart/product") { call ->
            val request = call.body(AddProductRequest::class.java)
            val product = state.products.firstOrNull { it.id == request.productId }
                ?: return@route ShopBackend.Reply(400, CartResponse(message = "Такого блюда нет"))
            val cart = with(AddressRoutes) { cart(call) }
            val line = cart.items.firstOrNull { it.productId == product.id && it.hasSameOptions(request.modifiers) }
            val count = (line?.count ?: 0) + request.quantity.toInt()
            val price = product.price + product.modifiers.filter { it.id in request.modifiers }.sumOf { it.price }
            val others = cart.items.filter { it !== line }
            val items = if (count > 0) {
                others + CartItem(line?.id ?: ((cart.items.maxOfOrNull { it.id } ?: 0) + 1), product.id, product.title, count,
                    price = price, total = price * count, options = request.modifiers)
            } else {
                others
            }
            CartResponse(totals(cart, items).also { state.carts[it.id!!] = it })
        }
    }

    private fun ShopBackend.totals(cart: Cart, items: List<CartItem>): Cart {
        val amount = items.sumOf { it.total }
        val count = items.sumOf { it.count }
        return cart.copy(
            items = items, count = count, itemsCountText = countText(count), itemsAmount = amount,
            total = amount.toFloat(), totalAmount = amount.toFloat(), totalPrice = amount.toFloat(),
            minimumAmount = state.minimumAmount, amountToPay = amount.toFloat()
        )
    }

    private fun countText(count: Int): String {
        val word = when {
            count % 100 in 11..14 -> "товаров"
            count % 10 == 1 -> "товар"
            count % 10 in 2..4 -> "товара"
            else -> "товаров"
        }
        return "$count $word"
    }
}
