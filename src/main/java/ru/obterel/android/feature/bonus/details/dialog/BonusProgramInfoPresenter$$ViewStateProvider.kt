/*
 * Makes the BonusProgramInfoViewState that Moxy places between the program info presenter and its
 * dialog.
 */
package ru.obterel.android.feature.bonus.details.dialog

import bonusinfo.BonusProgramInfoViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `BonusProgramInfoPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = BonusProgramInfoViewState()
}
