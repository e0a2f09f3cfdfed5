/*
 * Request body carrying promo event codes, an empty list by default.
 */
package request

data class PromoEventsRequest(
    val codes: List<String> = emptyList()
)
