/*
 * Lists cities to choose from, filters them by a search query, and either reports the chosen id to
 * the view or saves it through selectCityUseCase. selectedIndex picks between the two modes and
 * must be set before the first attach, because below 0 that attach also asks the view to check
 * location permission. Cities load with a delay argument of 1000, are mapped, and are cached in
 * cities, which filterCities then reads. A single loaded city closes the list at once instead of
 * showing it.
 */
package ru.obterel.android.presenter.select_city

import ch.CityModelMapper
import fg.SelectCityUseCase
import city.GetCitiesUseCase
import ji.Logger
import java.util.Locale
import javax.inject.Inject
import views.CityListView
import moxy.InjectViewState
import model.Cart
import model.City
import callback.Callback
import ru.obterel.android.presenter.BasePresenter
import region.Region

@InjectViewState
class SelectCityPresenter @Inject constructor(private val getCitiesUseCase: GetCitiesUseCase,
                          private val mapper: CityModelMapper,
                          private val selectCityUseCase: SelectCityUseCase) : BasePresenter<CityListView>() {
    private var cities: List<City> = emptyList()
    /**
     * The default of -1 selects the mode where selectCity saves the choice through the use case.
     */
    private var selectedIndex = -1

    private fun updateSearchVisibility(list: List<City>) {
        // Search is shown only for 20 or more cities, so a list of 19 hides it.
        viewState.setSearchVisible(list.size >= 20)
    }

    private fun loadCities() {
        viewState.setLoading(true)
        getCitiesUseCase.executeDelayed(object : Callback<Pair<List<City>, List<Region>>>() {
            override fun onSuccess(pair: Pair<List<City>, List<Region>>) {
                val loadedCities: List<City> = pair.first
                viewState.setLoading(false)
                // One city leaves nothing to choose, so the list is closed without mapping or
                // showing it, and cities keeps its old contents.
                if (loadedCities.size == 1) closeCityList()
                else {
                    val mappedCities = mapper.map(loadedCities)
                    // An empty mapped list is treated as an error even though the load succeeded,
                    // and the old cities are kept.
                    if (mappedCities.isEmpty()) {
                        viewState.setError(true)
                    } else {
                        cities = mappedCities
                        viewState.showCities(cities)
                        // Passes selectedIndex, -1 when unset, once the new list is in the view.
                        viewState.bindAdapterItem(selectedIndex)
                        viewState.setError(false)
                        updateSearchVisibility(cities)
                    }
                }
            }

            override fun onError(e: Throwable) {
                Logger.logError(e)
                viewState.setLoading(false)
                viewState.setError(true)
            }
        }, null, 1000)
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        if (selectedIndex < 0) viewState.checkLocationPermission()
        loadCities()
    }

    fun refresh() {
        loadCities()
    }

    /**
     * Filtering always starts from the full cached list, so an empty query restores it. Matching
     * is a case-insensitive substring test on the name, lowercased with Locale.ROOT so the device
     * locale does not change the result; for example, "MOS" matches "Moscow".
     */
    fun filterCities(query: String) {
        if (query.isEmpty())
            viewState.showCities(cities)
        else {
            val filteredCities = ArrayList<City>()
            for (city in cities)
                if (city.name.lowercase(Locale.ROOT)
                                .contains(query.lowercase(Locale.ROOT)))
                    filteredCities.add(city)
            viewState.showCities(filteredCities)
        }
    }

    fun selectCity(cityId: Int) {
        // With a selectedIndex (0 or more), the id is only reported to the view. Otherwise it goes
        // to selectCityUseCase, and the list is hidden on success.
        if (selectedIndex >= 0) {
            viewState.returnCityResult(cityId)
        } else {
            viewState.setLoading(true)
            selectCityUseCase.execute(object : Callback<Cart>() {
                override fun onSuccess(cart: Cart) {
                    viewState.setLoading(false)
                    viewState.setCityListVisible(false)
                }

                override fun onError(e: Throwable) {
                    // On failure the list stays open and the view shows the error.
                    Logger.logWarning(e)
                    viewState.setLoading(false)
                    viewState.showErrorMessage(e)
                }
            }, cityId)
        }
    }

    fun closeCityList() {
        viewState.setCityListVisible(false)
    }
}
