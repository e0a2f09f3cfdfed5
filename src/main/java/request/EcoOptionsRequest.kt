/*
 * Request body with a list of option strings, empty by default.
 */
package request

data class EcoOptionsRequest(
    val options: List<String> = emptyList()
)
