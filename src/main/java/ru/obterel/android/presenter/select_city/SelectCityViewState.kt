/*
 * Moxy view state for the city list screen. Each CityListView call is recorded as a command and
 * passed on to any attached view. Screen state is replayed to a recreated view, while one-off
 * actions run only once.
 */
package ru.obterel.android.presenter.select_city

import base.BaseViewState
import model.City
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import views.CityListView

class SelectCityViewState : BaseViewState<CityListView>(), CityListView {
    /**
     * AddToEndSingleStrategy keeps only the newest command of each kind. For example,
     * setLoading(true) then setLoading(false) while no view is attached replays just false.
     */
    override fun setLoading(show: Boolean) = command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(show) }

    override fun setError(show: Boolean) = command("setError", AddToEndSingleStrategy::class) { it.setError(show) }

    override fun setSearchVisible(visible: Boolean) =
        command("setSearchVisible", AddToEndSingleStrategy::class) { it.setSearchVisible(visible) }

    override fun setCityListVisible(show: Boolean) =
        command("setCityListVisible", AddToEndSingleStrategy::class) { it.setCityListVisible(show) }

    override fun showCities(cities: List<City>) = command("showCities", AddToEndSingleStrategy::class) { it.showCities(cities) }

    override fun bindAdapterItem(cityId: Int) = command("bindAdapterItem", AddToEndSingleStrategy::class) { it.bindAdapterItem(cityId) }

    /**
     * OneExecutionStateStrategy runs the command once and does not replay it, so a recreated
     * screen does not ask for permission or return a city a second time.
     */
    override fun checkLocationPermission() =
        command("checkLocationPermission", OneExecutionStateStrategy::class) { it.checkLocationPermission() }

    override fun showLocationSettings(force: Boolean) =
        command("showLocationSettings", OneExecutionStateStrategy::class) { it.showLocationSettings(force) }

    override fun returnCityResult(cityId: Int) =
        command("returnCityResult", OneExecutionStateStrategy::class) { it.returnCityResult(cityId) }

    override fun showErrorMessage(e: Throwable) =
        command("showErrorMessage", OneExecutionStateStrategy::class) { it.showErrorMessage(e) }
}
