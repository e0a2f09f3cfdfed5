/*
 * A single command keeps the latest restaurant list, so a reattached view shows it again.
 */
package views

import model.Department
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The list of restaurants. */
interface DepartmentsView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showDepartments(departments: List<Department>)
}
