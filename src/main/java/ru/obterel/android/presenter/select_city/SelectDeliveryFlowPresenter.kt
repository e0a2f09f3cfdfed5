/*
 * Decides which delivery step follows once the cities are loaded, and ignores the region list.
 * start shows progress while loading. Exactly one city leads to navigateToDeliveryFlow and more
 * than one to navigateToSelectCity, and both hide the content panel. Zero cities or a failed load
 * show the content panel instead, and calling start again repeats the load.
 */
package ru.obterel.android.presenter.select_city

import city.GetCitiesUseCase
import javax.inject.Inject
import kh.DeliveryFlowView
import model.City
import moxy.InjectViewState
import callback.Callback
import ru.obterel.android.presenter.BasePresenter
import region.Region

@InjectViewState
class SelectDeliveryFlowPresenter @Inject constructor(private val getCitiesUseCase: GetCitiesUseCase) : BasePresenter<DeliveryFlowView>() {

    private fun loadDeliveryOptions() {
        viewState.setProgressVisible(true)
        getCitiesUseCase.execute(object : Callback<Pair<List<City>, List<Region>>>() {
            override fun onSuccess(pair: Pair<List<City>, List<Region>>) {
                val cities: List<City> = pair.first

                viewState.setProgressVisible(false)

                // Exactly one city shows the single-delivery view and returns early, hiding the
                // retry panel of an earlier failed load. No cities is an error.
                if (cities.size == 1) {
                    viewState.navigateToDeliveryFlow()
                    viewState.setContentVisible(false)
                    return
                }

                if (cities.isEmpty()) {
                    viewState.setContentVisible(true)
                    return
                }

                // Only lists of two or more cities reach this point, since the one-city and empty
                // cases returned above.
                viewState.navigateToSelectCity()
                viewState.setContentVisible(false)
            }

            override fun onError(e: Throwable) {
                viewState.setProgressVisible(false)
                viewState.setContentVisible(true)
            }
        }, null)
    }

    fun start() {
        loadDeliveryOptions()
    }
}
