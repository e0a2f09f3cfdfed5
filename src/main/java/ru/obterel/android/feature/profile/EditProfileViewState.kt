/*
 * Implements EditProfileView by turning each call into a named command through
 * BaseViewState.command, with the strategy that the interface annotates. The presenter calls this
 * class, and the attached view receives the forwarded calls.
 */
package ru.obterel.android.feature.profile

import base.BaseViewState
import form.RegistrationForm
import java.util.Date
import model.User
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class EditProfileViewState : BaseViewState<EditProfileView>(), EditProfileView {
    /**
     * Each command name and strategy mirrors its method and annotation in EditProfileView. Keep
     * them in step when a method is added or its strategy changes.
     */
    override fun showLoading(isLoading: Boolean) = command("showLoading", AddToEndSingleStrategy::class) { it.showLoading(isLoading) }

    override fun showUserInfo(user: RegistrationForm) = command("showUserInfo", AddToEndSingleStrategy::class) { it.showUserInfo(user) }

    override fun bindFormState(user: User) = command("bindFormState", AddToEndSingleStrategy::class) { it.bindFormState(user) }

    override fun showBirthday(date: Date) = command("showBirthday", AddToEndSingleStrategy::class) { it.showBirthday(date) }

    override fun showBirthdayPromotion(isEnabled: Boolean) =
        command("showBirthdayPromotion", AddToEndSingleStrategy::class) { it.showBirthdayPromotion(isEnabled) }

    override fun showRemoveProfileButton(isShown: Boolean) =
        command("showRemoveProfileButton", AddToEndSingleStrategy::class) { it.showRemoveProfileButton(isShown) }

    override fun showErrors(errors: Set<EditProfileView.ProfileError>) =
        command("showErrors", OneExecutionStateStrategy::class) { it.showErrors(errors) }

    override fun showDatePicker() = command("showDatePicker", OneExecutionStateStrategy::class) { it.showDatePicker() }

    override fun openMainScreen() = command("openMainScreen", OneExecutionStateStrategy::class) { it.openMainScreen() }

    override fun onCloseClicked() = command("onCloseClicked", OneExecutionStateStrategy::class) { it.onCloseClicked() }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
