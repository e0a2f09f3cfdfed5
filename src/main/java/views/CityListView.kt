/*
 * Contract of the city list screen. Loading, error, search, list visibility, the cities and the
 * marked city are kept with their latest values. The permission check, the location settings
 * prompt, the returned city and the error message are one-shot, so a recreated screen does not ask
 * or return again.
 */
package views

import model.City
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * The full-screen city list with its search.
 */
interface CityListView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(show: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setError(show: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setSearchVisible(visible: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setCityListVisible(show: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showCities(cities: List<City>)

    /** Marks the city of this id (the one the list was opened for) in the list. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun bindAdapterItem(cityId: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun checkLocationPermission()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showLocationSettings(force: Boolean)

    /**
     * Delivered once, so a recreated screen does not return the city a second time.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun returnCityResult(cityId: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showErrorMessage(e: Throwable)
}
