/*
 * Contact data for the cart: a required phone, with optional name and email.
 */
package request

data class CartUserInfoRequest(
    val phone: String,
    val name: String? = null,
    val email: String? = null
)
