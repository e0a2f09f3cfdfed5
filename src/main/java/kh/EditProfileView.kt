/*
 * Declares what a presenter tells the profile editor. The profile, the birth date text and the
 * loading, saving, save-button and phone flags are kept for a recreated view; the date picker,
 * messages, errors and the saved and logged-out signals run once.
 */
package kh

import java.util.Calendar
import model.UserProfile
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** Editing the user's profile. */
interface EditProfileView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(isLoading: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showProfile(profile: UserProfile)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showBirthDate(date: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setSaving(isSaving: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setSaveEnabled(enabled: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setPhoneValid(isValid: Boolean)

    /**
     * Runs once, so a restored screen does not reopen the picker; date is passed on to it.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showDatePicker(date: Calendar)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMessage(message: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)

    /**
     * showFailure carries no error, unlike showError(e).
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showFailure()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onProfileSaved()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onLoggedOut()
}
