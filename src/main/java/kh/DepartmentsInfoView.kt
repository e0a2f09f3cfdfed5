/*
 * Declares what a presenter tells the restaurants screen: the loading and error flags are kept and
 * replayed to a recreated view, while showDepartments runs once, so a restored screen does not
 * open the map or list again.
 */
package kh

import model.Department
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.obterel.android.view.activity.DepartmentsInfoFlowFragment.ViewMode

/** The restaurants screen: loading, the load error, and the restaurants on the map or in the list. */
interface DepartmentsInfoView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(visible: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setError(visible: Boolean)

    /** Opens the map or the list with the restaurants. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showDepartments(type: ViewMode, departments: List<Department>)
}
