/*
 * Moxy finds this provider by DepartmentsInfoPresenter's name. getViewState returns a new
 * DepartmentsInfoViewState, which records and replays view commands.
 */
package ru.obterel.android.presenter.profile

import kh.DepartmentsInfoViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `DepartmentsInfoPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = DepartmentsInfoViewState()
}
