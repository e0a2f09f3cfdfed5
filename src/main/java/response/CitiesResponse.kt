/*
 * Response with cities and regions, each an empty list by default.
 */
package response

import model.City
import region.Region

data class CitiesResponse(
    val cities: List<City> = emptyList(),
    val regions: List<Region> = emptyList()
)
