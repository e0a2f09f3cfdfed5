/*
 * Shared ends of cart changes. The cart is stored before the subscriber gets it, or the change
 * fails with CartChangeException.
 */
package fg

import com.google.gson.JsonParser
import io.reactivex.Single
import model.Cart
import response.CartResponse
import retrofit2.Response
import wg.CartRepository

/**
 * The cart of a cart change answered as a Response: kept in the repository; a refused change
 * fails with the backend's message.
 */
fun Single<Response<CartResponse>>.toCart(repository: CartRepository): Single<Cart> =
    map { response ->
        val cart = response.body()?.cart
        // Fails when the status is not 2xx or no cart came back. For example, a 400 with the error
        // body {"message":"x"} fails with message x.
        if (!response.isSuccessful || cart == null) throw CartChangeException(response.errorMessage())
        cart
    }.doOnSuccess(repository::update)

/** The cart of a change answered in full: kept in the repository. */
fun Single<CartResponse>.keepCart(repository: CartRepository): Single<Cart> =
    map { it.cart ?: throw CartChangeException(it.message) }.doOnSuccess(repository::update)

/** A cart change that the backend refused, with its message. */
class CartChangeException(message: String?) : Exception(message)

/**
 * Reads the error body once. Non-JSON text or a missing message field gives null. With no error
 * body, the success body's message is used.
 */
private fun Response<CartResponse>.errorMessage(): String? {
    val body = errorBody()?.string() ?: return body()?.message
    return runCatching { JsonParser.parseString(body).asJsonObject.get("message")?.asString }.getOrNull()
}
