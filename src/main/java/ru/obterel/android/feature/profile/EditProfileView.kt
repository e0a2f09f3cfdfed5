/*
 * Declares what EditProfilePresenter can ask of the profile screen. AddToEndSingleStrategy
 * commands keep only their latest call and are replayed to a newly attached view, so loading, form
 * and birthday state survive recreation. OneExecutionStateStrategy commands run once and are not
 * replayed: errors, the date picker, navigation and closing.
 */
package ru.obterel.android.feature.profile

import form.RegistrationForm
import java.util.Date
import model.User
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** Editing the user's profile, and removing it from the device. */
interface EditProfileView : MvpView {

    /** Why the profile cannot be saved. */
    enum class ProfileError { EMPTY_NAME, EMPTY_EMAIL, UNCORRECT_EMAIL, EMPTY_DATE_BIRTH, SHORT_PHONE }

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showLoading(isLoading: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showUserInfo(user: RegistrationForm)

    /** Which fields may change and which are required. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun bindFormState(user: User)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showBirthday(date: Date)

    /** The gift for telling the birthday. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showBirthdayPromotion(isEnabled: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showRemoveProfileButton(isShown: Boolean)

    /**
     * The set can hold several errors at once, in the order the presenter checked them.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showErrors(errors: Set<ProfileError>)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showDatePicker()

    /** The profile was removed from the device. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openMainScreen()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onCloseClicked()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
