package kh

import base.BaseViewState
import model.DepartmentInfoModel
import moxy.viewstate.strategy.AddToEndSingleStrategy
import views.DepartmentsView

class DepartmentViewState : BaseViewState<DepartmentsView>(), DepartmentsView {
    override fun showDepartments(data: List<DepartmentInfoModel>) =
        command("showDepartments", AddToEndSingleStrategy::class) { it.showDepartments(data) }
}
