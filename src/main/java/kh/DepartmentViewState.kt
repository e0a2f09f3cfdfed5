/*
 * Implements DepartmentsView with one command that keeps the latest departments list for a
 * recreated view.
 */
package kh

import base.BaseViewState
import model.Department
import moxy.viewstate.strategy.AddToEndSingleStrategy
import views.DepartmentsView

class DepartmentViewState : BaseViewState<DepartmentsView>(), DepartmentsView {
    override fun showDepartments(departments: List<Department>) =
        command("showDepartments", AddToEndSingleStrategy::class) { it.showDepartments(departments) }
}
