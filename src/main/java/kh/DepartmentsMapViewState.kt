/*
 * Implements DepartmentsMapView by wrapping each call in a BaseViewState command named after the
 * method, all with AddToEndSingleStrategy.
 */
package kh

import base.BaseViewState
import model.Department
import moxy.viewstate.strategy.AddToEndSingleStrategy

class DepartmentsMapViewState : BaseViewState<DepartmentsMapView>(), DepartmentsMapView {
    override fun setLoading(visible: Boolean) =
        command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(visible) }

    override fun showLocation(latitude: Double?, longitude: Double?, zoom: Float) =
        command("showLocation", AddToEndSingleStrategy::class) { it.showLocation(latitude, longitude, zoom) }

    /**
     * placemarkId may be null; it is passed through unchanged with the list.
     */
    override fun showDepartments(departments: List<Department>, placemarkId: Int?) =
        command("showDepartments", AddToEndSingleStrategy::class) { it.showDepartments(departments, placemarkId) }

    /**
     * department may be null and is passed on as is.
     */
    override fun showSelectedDepartment(department: Department?) =
        command("showSelectedDepartment", AddToEndSingleStrategy::class) { it.showSelectedDepartment(department) }
}
