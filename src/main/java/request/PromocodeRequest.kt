/*
 * Request body carrying a single promo code string.
 */
package request

data class PromocodeRequest(
    val promocode: String
)
