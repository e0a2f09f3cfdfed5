// The shop backend replacement: the product card's requests besides the product itself (menu/product/{id},
// CatalogRoutes) and its cart changes (cart/product with modifiers, CartRoutes): the ingredients the
// kitchen is asked to leave out of a product in the cart.
package backend

import request.KitchenCommentsRequest
import response.BaseResponse
import response.CartResponse

object ProductRoutes {
    fun register(backend: ShopBackend) = with(backend) {
        route("POST", "cart/sendKitchenComments") { call ->
            val cart = state.cartOf(call)
            val request = call.body(KitchenCommentsRequest::class.java)
            val product = state.products.firstOrNull { it.id == request.productId } ?: return@route refused("Нет товара ${request.productId}")
            if (request.comments.any { id -> product.ingredients.none { it.id == id } }) return@route refused("Нет такого ингредиента")
            val lines = cart.lines.filter { it.productId == product.id }
            if (lines.isEmpty()) return@route refused("${product.title} нет в корзине")
            lines.forEach { it.ingredients = request.comments }
            CartResponse(cart.toCart(state))
        }
    }

    private fun refused(message: String) = ShopBackend.Reply(400, BaseResponse(false, message))
}
