/*
 * Answer to a rating: a success flag, false by default, and an optional message.
 */
package response

data class OrderScoreResponse(
    val success: Boolean = false,
    val message: String? = null
)
