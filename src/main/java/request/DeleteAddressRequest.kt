/*
 * Request body holding just one id, that of the address concerned.
 */
package request

data class DeleteAddressRequest(
    val id: Int
)
