/*
 * Runs the city list screen. It loads every city once, shows them filtered by the current search
 * text, and marks the city it was opened for. It works in one of two modes, fixed by
 * setCurrentCityId before the view first attaches. In result mode a tap is handed straight back to
 * the caller. In delivery-entry mode a tap first moves the cart to that city through
 * SelectCityUseCase and then goes on. All output passes through viewState commands, and both use
 * cases are cancelled when the presenter is destroyed.
 */
package ru.obterel.android.feature.address.screen.city

import callback.Callback
import city.GetCitiesUseCase
import cityselection.CitySelectionView
import fg.SelectCityUseCase
import javax.inject.Inject
import model.Cart
import model.City
import moxy.InjectViewState
import region.Region
import ru.obterel.android.presenter.BasePresenter

/**
 * The city picker. Opened for a city already chosen (from the address map), a tap returns the new
 * city; opened without one (entering the delivery flow), a tap moves the cart to the city and goes
 * on to the map. The list filters by a case-insensitive part of the name.
 */
@InjectViewState
class SelectCityPresenter @Inject constructor(
    private val getCitiesUseCase: GetCitiesUseCase,
    private val selectCityUseCase: SelectCityUseCase
) : BasePresenter<CitySelectionView>() {

    /**
     * NO_CITY (-1) means delivery-entry mode, and any other id means result mode.
     * onFirstViewAttach reads this field, so setCurrentCityId has to be called before the view
     * attaches.
     */
    private var currentCityId = NO_CITY
    private var cities: List<City> = emptyList()
    /**
     * Holds the trimmed search text. It is kept because a city load that finishes after the user
     * has typed must still apply the current filter.
     */
    private var query = ""

    fun setCurrentCityId(cityId: Int) {
        currentCityId = cityId
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The toolbar is shown only in result mode, where there is a city to go back to.
        viewState.setToolbarVisible(currentCityId != NO_CITY)
        // Without a city yet, the device location may spare the choice: the map finds the city.
        if (currentCityId == NO_CITY) viewState.checkLocationPermission()
        loadCities()
    }

    private fun loadCities() {
        viewState.setErrorVisible(false)
        viewState.setLoadingVisible(true)
        getCitiesUseCase.execute(object : Callback<Pair<List<City>, List<Region>>>() {
            override fun onSuccess(result: Pair<List<City>, List<Region>>) {
                cities = result.first
                viewState.setLoadingVisible(false)
                // A load that succeeds but returns no cities still shows the error state.
                viewState.setErrorVisible(cities.isEmpty())
                showCities()
                // This is sent after the list so the mark can land on a shown item. In
                // delivery-entry mode it passes -1.
                viewState.setSelectedCity(currentCityId)
            }

            override fun onError(e: Throwable) {
                viewState.setLoadingVisible(false)
                viewState.setErrorVisible(true)
            }
        })
    }

    private fun showCities() {
        // The match is a case-insensitive substring of the name. For example, the input "  nov "
        // is trimmed to "nov", which matches "Novgorod" and "Velikiy Novgorod". An empty query
        // shows every city.
        viewState.showCities(if (query.isEmpty()) cities else cities.filter { it.name.contains(query, ignoreCase = true) })
    }

    fun onSearchQueryChanged(text: String) {
        query = text.trim()
        showCities()
    }

    fun onCitySelected(cityId: Int) {
        // In result mode the cart is left alone, and the caller decides what to do with the chosen
        // id.
        if (currentCityId != NO_CITY) {
            viewState.returnCityResult(cityId)
            return
        }
        viewState.setLoadingVisible(true)
        selectCityUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                viewState.setLoadingVisible(false)
                // The new city is marked only after the cart change succeeds. On failure the error
                // state is shown and the view stays where it was.
                viewState.setSelectedCity(cityId)
                viewState.openCityList(false)
            }

            override fun onError(e: Throwable) {
                viewState.setLoadingVisible(false)
                viewState.setErrorVisible(true)
            }
        }, cityId)
    }

    /** Back keeps the city the picker was opened for. */
    fun onBackPressed() {
        // In delivery-entry mode there is nothing to return, so back is not handled here.
        if (currentCityId != NO_CITY) viewState.returnCityResult(currentCityId)
    }

    override fun onDestroy() {
        getCitiesUseCase.cancel()
        selectCityUseCase.cancel()
        super.onDestroy()
    }

    private companion object {
        const val NO_CITY = -1
    }
}
