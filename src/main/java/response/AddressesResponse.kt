/*
 * Response holding a list of addresses, empty by default.
 */
package response

import model.Address

data class AddressesResponse(
    val addresses: List<Address> = emptyList()
)
