/*
 * Feedback body: a required message, optional contacts, and image strings that default to an empty
 * list.
 */
package request

data class FeedbackRequest(
    val message: String,
    val email: String? = null,
    val phone: String? = null,
    val images: List<String> = emptyList()
)
