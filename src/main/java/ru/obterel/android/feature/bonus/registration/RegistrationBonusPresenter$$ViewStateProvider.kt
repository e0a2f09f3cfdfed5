/*
 * Creates the RegistrationBonusViewState through which the registration presenter's view calls
 * pass in Moxy.
 */
package ru.obterel.android.feature.bonus.registration

import bonusregistration.RegistrationBonusViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `RegistrationBonusPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = RegistrationBonusViewState()
}
