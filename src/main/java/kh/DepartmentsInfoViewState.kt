/*
 * Implements DepartmentsInfoView by wrapping each call in a BaseViewState command whose name and
 * strategy match the interface.
 */
package kh

import base.BaseViewState
import model.Department
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import ru.obterel.android.view.activity.DepartmentsInfoFlowFragment.ViewMode

class DepartmentsInfoViewState : BaseViewState<DepartmentsInfoView>(), DepartmentsInfoView {
    override fun setLoading(visible: Boolean) =
        command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(visible) }

    override fun setError(visible: Boolean) =
        command("setError", AddToEndSingleStrategy::class) { it.setError(visible) }

    /**
     * ViewMode chooses map or list; as a one-off, the command reaches a view attached later once
     * and is then dropped.
     */
    override fun showDepartments(type: ViewMode, departments: List<Department>) =
        command("showDepartments", OneExecutionStateStrategy::class) { it.showDepartments(type, departments) }
}
