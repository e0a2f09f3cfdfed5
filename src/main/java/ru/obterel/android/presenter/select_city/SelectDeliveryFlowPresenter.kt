package ru.obterel.android.presenter.select_city

import hg.GetCitiesUseCase
import kh.SelectDeliveryFlowView
import og.City
import pa.Callback
import ru.obterel.android.presenter.BasePresenter
import rg.DeliveryOption

class SelectDeliveryFlowPresenter(private val useCase: GetCitiesUseCase) : BasePresenter<SelectDeliveryFlowView>() {

    private fun loadDeliveryOptions() {
        viewState.setLoading(true)
        useCase.execute(object : Callback<Pair<List<City>, List<DeliveryOption>>> {
            override fun onSuccess(pair: Pair<List<City>, List<DeliveryOption>>) {
                val cities: List<City> = pair.first

                viewState.setLoading(false)

                // Exactly one city shows the single-delivery view and returns early, leaving the
                // error flag as it was. No cities is an error.
                if (cities.size == 1) {
                    viewState.showSingleDelivery()
                    return
                }

                if (cities.isEmpty()) {
                    viewState.setError(true)
                    return
                }

                viewState.showDeliveryOptions()
                viewState.setError(false)
            }

            override fun onError(e: Throwable) {
                viewState.setLoading(false)
                viewState.setError(true)
            }
        }, null)
    }

    /**
     * There is no attach hook here, so loading starts only when start is called.
     */
    fun start() {
        loadDeliveryOptions()
    }
}
