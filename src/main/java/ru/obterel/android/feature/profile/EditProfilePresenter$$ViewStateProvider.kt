/*
 * Supplies Moxy with a new EditProfileViewState, which records and replays the profile screen's
 * commands.
 */
package ru.obterel.android.feature.profile

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/** Moxy finds this provider by the presenter's class name. */
class `EditProfilePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = EditProfileViewState()
}
