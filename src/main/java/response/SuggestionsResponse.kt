/*
 * Address suggestions; each has a title, an optional subtitle and a point whose coordinates may be
 * null.
 */
package response

/**
 * Addresses that match what the customer typed.
 */
data class SuggestionsResponse(
    val suggestions: List<Suggestion> = emptyList()
) {

    data class Suggestion(
        val title: String = "",
        val subtitle: String? = null,
        val latitude: Double? = null,
        val longitude: Double? = null
    )
}
