package response

import model.City

data class CitiesResponse(
    val cities: List<City> = emptyList()
)
