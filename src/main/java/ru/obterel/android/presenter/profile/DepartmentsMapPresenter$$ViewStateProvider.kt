/*
 * Moxy finds this provider by DepartmentsMapPresenter's name. getViewState returns a new
 * DepartmentsMapViewState, which records and replays view commands.
 */
package ru.obterel.android.presenter.profile

import kh.DepartmentsMapViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `DepartmentsMapPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = DepartmentsMapViewState()
}
