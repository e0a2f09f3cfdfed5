/*
 * Request body naming one search query by its text.
 */
package request

data class RemoveSearchQueryRequest(
    val query: String
)
