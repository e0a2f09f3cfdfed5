/*
 * Gives Moxy a fresh BonusDetailsViewState to hold the bonus details presenter's view commands.
 */
package ru.obterel.android.feature.bonus.details

import bonusview.BonusDetailsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `BonusDetailsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = BonusDetailsViewState()
}
