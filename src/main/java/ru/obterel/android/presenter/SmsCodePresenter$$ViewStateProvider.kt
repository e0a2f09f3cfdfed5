/*
 * Hands Moxy a new SmsCodeViewState on each request, the state object that keeps and replays view
 * commands.
 */
package ru.obterel.android.presenter

import kh.SmsCodeViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SmsCodePresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = SmsCodeViewState()
}
