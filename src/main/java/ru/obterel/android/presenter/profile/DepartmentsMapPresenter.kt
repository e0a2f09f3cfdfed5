/*
 * Centres a department map on the best available position and tracks the selected department.
 * setDepartments only stores the list; it is drawn on first attach and again on each
 * selectDepartment. First attach asks for the device location; if that fails, the map goes to the
 * current city, and if that fails too, to the first department. Each failure path stores
 * Location.default() in currentLocation. Zoom 11.0 is used for these overview positions and 14.0
 * for a selected department.
 */
package ru.obterel.android.presenter.profile

import callback.Callback
import geo.GetCurrentLocationUseCase
import hg.GetCurrentCityUseCase
import kh.DepartmentsMapView
import location.Location
import model.City
import model.Department
import moxy.InjectViewState
import ru.obterel.android.presenter.BasePresenter

@InjectViewState
class DepartmentsMapPresenter(private val getCurrentLocationUseCase: GetCurrentLocationUseCase,
                              private val getCurrentCityUseCase: GetCurrentCityUseCase) : BasePresenter<DepartmentsMapView>() {
    private var departments: List<Department> = listOf()
    /**
     * Null means no department is selected.
     */
    private var selectedDepartment: Department? = null
    private var currentLocation:Location? = null

    private fun showCurrentCity() {
        getCurrentCityUseCase.execute(object : Callback<City>() {
            override fun onSuccess(city: City) {
                viewState.showLocation(city.latitude, city.longitude,
                        11.0f)
                viewState.setLoading(false)
            }

            // If the city is also unavailable, the map centres on the first department; with an
            // empty list it stays where it was.
            override fun onError(e: Throwable) {
                currentLocation = Location.default()
                viewState.setLoading(false)
                val department: Department? = departments.firstOrNull()
                if (department != null) {
                    viewState.showLocation(department.latitude, department.longitude,
                            11.0f)
                }
            }
        }, null)
    }

    private fun loadCurrentLocation() {
        viewState.setLoading(true)
        getCurrentLocationUseCase.execute(object : Callback<Location>() {
            override fun onSuccess(location: Location) {
                currentLocation = location
                viewState.showLocation(location.latitude, location.longitude,
                        11.0f)
                viewState.setLoading(false)
            }

            override fun onError(e: Throwable) {
                // Falls back to the city centre; the loading flag stays on until that call
                // answers.
                currentLocation = Location.default()
                showCurrentCity()
            }
        }, null)
    }

    private fun showDepartments(list:List<Department>){
        // An empty list is never sent; otherwise it goes out with -1 where selectDepartment passes
        // the selected id.
        if (list.isNotEmpty()) viewState.showDepartments(list, -1)
    }

    fun selectDepartment(department: Department?) {
        selectedDepartment = department
        // The whole list is redrawn on every selection, with the selected id, or null after the
        // selection is cleared.
        viewState.showDepartments(departments, selectedDepartment?.id)
        // Clearing the selection returns the map to the current city at zoom 11.0, not to the
        // device location.
        if(selectedDepartment == null) {
            showCurrentCity()
        }else
            viewState.showLocation(department?.latitude, selectedDepartment?.longitude, 14.0f)
        // Called in both branches, with null when the selection was cleared.
        viewState.showSelectedDepartment(selectedDepartment)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        showDepartments(departments)
        loadCurrentLocation()
    }

    fun setDepartments(departments: List<Department>) {
        this.departments = departments
    }

    companion object {
        private val TAG = "mTAG " + DepartmentsMapPresenter::class.java.simpleName
    }
}
