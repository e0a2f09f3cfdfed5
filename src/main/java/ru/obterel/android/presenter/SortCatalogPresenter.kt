/*
 * Loads the catalog sort options when the view first attaches and saves the sort the user chooses.
 * Each call runs a use case, and its callback passes the result or the error to the view state. A
 * successful save closes the view.
 */
package ru.obterel.android.presenter

import gg.CatalogSortModel
import gg.SendSortCatalogUseCase
import kh.SortCatalogView
import moxy.InjectViewState
import model.CatalogSort
import callback.Callback

@InjectViewState
class SortCatalogPresenter(
        private val sendSortCatalogUseCase: SendSortCatalogUseCase,
        private val catalogSortModel: CatalogSortModel) : BasePresenter<SortCatalogView>() {

    fun loadCatalogSorts() {
        // The result pairs the list of available sorts with the currently selected sort. No
        // parameters are passed to this load.
        catalogSortModel.execute(object : Callback<Pair<List<CatalogSort>, CatalogSort>>() {
            override fun onSuccess(result: Pair<List<CatalogSort>, CatalogSort>) {
                viewState.showSortOptions(result.first, result.second)
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
            }
        }, null)
    }

    fun saveCatalogSort(sort: CatalogSort) {
        sendSortCatalogUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                viewState.close()
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
            }
        }, sort)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        loadCatalogSorts()
    }

}
