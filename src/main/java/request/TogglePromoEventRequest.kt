/*
 * Request body: a promo event code and whether it should be on.
 */
package request

data class TogglePromoEventRequest(
    val code: String,
    val enabled: Boolean
)
