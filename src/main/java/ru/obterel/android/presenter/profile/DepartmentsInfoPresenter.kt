/*
 * Loads the departments for the city of the last obtained cart and shows them in the current
 * display mode. On first attach, refresh chains getLastObtainedCartUseCase into
 * getDepartmentsInfoUseCase, passing the resolved cityId between them; only the second call's
 * success clears the loading flag. The list and displayType are kept in fields, so setDisplayType
 * can re-render the cached list through the mapper without loading again. A failure in either call
 * clears loading and sets the error state.
 */
package ru.obterel.android.presenter.profile

import callback.Callback
import ch.DepartmentInfoModelMapper
import dg.GetDepartmentsInfoUseCase
import fg.GetLastObtainedCartUseCase
import kh.DepartmentsInfoView
import moxy.InjectViewState
import model.Department
import model.Cart
import ru.obterel.android.presenter.BasePresenter
import ru.obterel.android.view.activity.DepartmentsInfoFlowFragment

@InjectViewState
class DepartmentsInfoPresenter(private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
                               private val getDepartmentsInfoUseCase: GetDepartmentsInfoUseCase,
                               private val departmentInfoModelMapper: DepartmentInfoModelMapper) : BasePresenter<DepartmentsInfoView>() {
    /**
     * Starts as MAP; the setter is private, so callers change it only through setDisplayType,
     * which also re-renders.
     */
    var displayType: DepartmentsInfoFlowFragment.ViewMode = DepartmentsInfoFlowFragment.ViewMode.MAP
        private set
    /**
     * Cache of the last successful load, empty until then, so an early setDisplayType maps and
     * shows an empty list.
     */
    private var departments: List<Department> = listOf()
    /**
     * Written by loadCartCity before loadDepartments reads it, so each request uses the city of
     * the cart just loaded.
     */
    private var cityId = 0

    /**
     * The cart is loaded first because its city is passed to the departments request. The loading
     * flag stays on until loadDepartments finishes or either call fails.
     */
    private fun loadCartCity() {
        viewState.setLoading(true)
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                viewState.setError(false)
                // Example: a cart with cityId 5 requests the departments of city 5.
                cityId = cart.cityId ?: 0
                // A missing or zero city falls back to city 1
                if (cityId == 0) cityId = 1
                loadDepartments()
            }

            override fun onError(e: Throwable) {
                viewState.setLoading(false)
                viewState.setError(true)
            }
        }, null)
    }

    private fun loadDepartments() {
        getDepartmentsInfoUseCase.execute(object : Callback<List<Department>>() {
            override fun onSuccess(result: List<Department>) {
                // Replaced only on success; a later failed load leaves the previous list in place.
                departments = result
                // Re-sends the current mode so the view draws the new list without changing mode.
                setDisplayType(displayType)
                viewState.setError(false)
                viewState.setLoading(false)
            }

            override fun onError(e: Throwable) {
                viewState.setLoading(false)
                viewState.setError(true)
            }
        }, cityId)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        refresh()
    }

    fun refresh() {
        viewState.setLoading(true)
        loadCartCity()
    }

    fun setDisplayType(type: DepartmentsInfoFlowFragment.ViewMode) {
        displayType = type
        // Mapping runs on every call, over the cached list.
        viewState.showDepartments(type, departmentInfoModelMapper.map(departments))
    }
}
