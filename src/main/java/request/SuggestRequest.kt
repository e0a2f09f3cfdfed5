/*
 * Address search body: the typed query, with an optional city and point.
 */
package request

data class SuggestRequest(
    val cityId: Int?,
    val query: String,
    val latitude: Double? = null,
    val longitude: Double? = null
)
