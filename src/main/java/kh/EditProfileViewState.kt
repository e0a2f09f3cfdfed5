/*
 * Implements EditProfileView by wrapping each call in a BaseViewState command named after the
 * method, with the same strategy as the interface annotation.
 */
package kh

import base.BaseViewState
import java.util.Calendar
import model.UserProfile
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class EditProfileViewState : BaseViewState<EditProfileView>(), EditProfileView {
    /**
     * The six AddToEndSingle commands each have their own tag, so each keeps only its own latest
     * value, apart from the others.
     */
    override fun setLoading(isLoading: Boolean) = command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(isLoading) }

    override fun showProfile(profile: UserProfile) = command("showProfile", AddToEndSingleStrategy::class) { it.showProfile(profile) }

    override fun showBirthDate(date: String) = command("showBirthDate", AddToEndSingleStrategy::class) { it.showBirthDate(date) }

    override fun setSaving(isSaving: Boolean) = command("setSaving", AddToEndSingleStrategy::class) { it.setSaving(isSaving) }

    override fun setSaveEnabled(enabled: Boolean) = command("setSaveEnabled", AddToEndSingleStrategy::class) { it.setSaveEnabled(enabled) }

    override fun setPhoneValid(isValid: Boolean) = command("setPhoneValid", AddToEndSingleStrategy::class) { it.setPhoneValid(isValid) }

    /**
     * The Calendar object itself is captured, not a copy; Calendar is mutable, so a change to it
     * before the view runs the command would reach the picker.
     */
    override fun showDatePicker(date: Calendar) = command("showDatePicker", OneExecutionStateStrategy::class) { it.showDatePicker(date) }

    override fun showMessage(message: Int) = command("showMessage", OneExecutionStateStrategy::class) { it.showMessage(message) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }

    override fun showFailure() = command("showFailure", OneExecutionStateStrategy::class) { it.showFailure() }

    /**
     * onProfileSaved and onLoggedOut are one-offs, so a restored screen does not react to them
     * again.
     */
    override fun onProfileSaved() = command("onProfileSaved", OneExecutionStateStrategy::class) { it.onProfileSaved() }

    override fun onLoggedOut() = command("onLoggedOut", OneExecutionStateStrategy::class) { it.onLoggedOut() }
}
