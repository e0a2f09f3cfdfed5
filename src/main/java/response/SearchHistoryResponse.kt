/*
 * Response holding past search strings, an empty list by default.
 */
package response

data class SearchHistoryResponse(
    val history: List<String> = emptyList()
)
