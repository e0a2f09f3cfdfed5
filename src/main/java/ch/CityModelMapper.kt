/*
 * Keeps the cities that deliver or have at least one active restaurant, in their original order.
 */
package ch

import javax.inject.Inject
import model.City

/**
 * The cities a customer can order in: those that deliver or have an open restaurant.
 */
class CityModelMapper @Inject constructor() {

    fun map(cities: List<City>): List<City> =
        cities.filter { city -> city.canDeliver || city.departments.any { it.isActive } }
}
