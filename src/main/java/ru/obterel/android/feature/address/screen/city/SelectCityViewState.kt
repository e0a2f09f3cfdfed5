/*
 * Queues the city picker's view commands in Moxy so they can be replayed to a view that attaches
 * again. State commands (list, selection, toolbar, error, loading) use AddToEndSingleStrategy, so
 * only the latest one under each name is kept. One-off actions use OneExecutionStateStrategy and
 * are delivered once.
 */
package ru.obterel.android.feature.address.screen.city

import base.BaseViewState
import cityselection.CitySelectionView
import model.City
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class SelectCityViewState : BaseViewState<CitySelectionView>(), CitySelectionView {
    /**
     * Because the strategy is AddToEndSingle, a reattached view gets only the most recently
     * filtered list.
     */
    override fun showCities(cities: List<City>) = command("showCities", AddToEndSingleStrategy::class) { it.showCities(cities) }

    override fun setSelectedCity(cityId: Int) = command("setSelectedCity", AddToEndSingleStrategy::class) { it.setSelectedCity(cityId) }

    override fun setToolbarVisible(isVisible: Boolean) =
        command("setToolbarVisible", AddToEndSingleStrategy::class) { it.setToolbarVisible(isVisible) }

    override fun setErrorVisible(isVisible: Boolean) =
        command("setErrorVisible", AddToEndSingleStrategy::class) { it.setErrorVisible(isVisible) }

    override fun setLoadingVisible(isVisible: Boolean) =
        command("setLoadingVisible", AddToEndSingleStrategy::class) { it.setLoadingVisible(isVisible) }

    /**
     * Navigation, the result hand-back and the permission check run once, so recreating the view
     * does not repeat them.
     */
    override fun openCityList(canBack: Boolean) = command("openCityList", OneExecutionStateStrategy::class) { it.openCityList(canBack) }

    override fun returnCityResult(cityId: Int) =
        command("returnCityResult", OneExecutionStateStrategy::class) { it.returnCityResult(cityId) }

    override fun checkLocationPermission() =
        command("checkLocationPermission", OneExecutionStateStrategy::class) { it.checkLocationPermission() }
}
