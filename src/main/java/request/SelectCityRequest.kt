/*
 * Request body carrying the id of the city being chosen.
 */
package request

data class SelectCityRequest(
    val cityId: Int
)
