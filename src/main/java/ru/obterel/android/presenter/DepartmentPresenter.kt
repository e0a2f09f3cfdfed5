/*
 * Keeps a department list handed in through setDepartments and shows it once, when the first view
 * attaches, so setDepartments must come first.
 */
package ru.obterel.android.presenter

import moxy.InjectViewState
import model.Department
import views.DepartmentsView

@InjectViewState
class DepartmentPresenter : BasePresenter<DepartmentsView>() {

    private var departments: List<Department> = listOf()

    fun setDepartments(departments: List<Department>) {
        this.departments = departments
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.showDepartments(departments)

    }
}
