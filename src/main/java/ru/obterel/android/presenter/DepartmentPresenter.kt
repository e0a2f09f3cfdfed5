package ru.obterel.android.presenter

import kh.DepartmentView
import moxy.InjectViewState
import zg.DepartmentInfo

@InjectViewState
class DepartmentPresenter : BasePresenter<DepartmentView>() {

    private var departments: List<DepartmentInfo> = listOf()

    fun setDepartments(departmentInfo: List<DepartmentInfo>) {
        this.departments = departmentInfo
    }

    /**
     * Shows the list once on first attach; calling setDepartments later does not refresh the view.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.showDepartments(departments)

    }
}
