/*
 * Declares what a presenter tells the restaurants map; every method is AddToEndSingle, so a
 * recreated map gets back the latest loading flag, camera, markers and chosen restaurant.
 */
package kh

import model.Department
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The restaurants on the map: markers, the camera, and the sheet of the chosen restaurant. */
interface DepartmentsMapView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(visible: Boolean)

    /**
     * latitude and longitude may be null; zoom may not.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showLocation(latitude: Double?, longitude: Double?, zoom: Float)

    /** A marker per restaurant; the one with placemarkId is drawn as chosen. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showDepartments(departments: List<Department>, placemarkId: Int?)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showSelectedDepartment(department: Department?)
}
