package citylist

/** The city list's adapter, under the name the city picker uses. */
typealias CityAdapter = adapters.CitiesAdapter
