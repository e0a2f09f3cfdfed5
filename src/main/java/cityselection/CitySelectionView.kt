/*
 * Declares the city picker's commands. AddToEndSingle commands keep their latest call and replay
 * it when the screen comes back. OneExecution commands, for results, navigation and the permission
 * check, run once so they don't fire again after a rebuild.
 */
package cityselection

import model.City
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * The city picker (a screen of the flow, or a dialog over the address map).
 */
interface CitySelectionView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showCities(cities: List<City>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setSelectedCity(cityId: Int)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setToolbarVisible(isVisible: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setErrorVisible(isVisible: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoadingVisible(isVisible: Boolean)

    /** Goes on to the address map once the city is stored. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openCityList(canBack: Boolean)

    /**
     * Hands the chosen city back; it runs once so a rebuilt picker doesn't hand it back a second
     * time.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun returnCityResult(cityId: Int)

    /**
     * One-shot, so the permission request isn't repeated each time the screen reattaches.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun checkLocationPermission()
}
