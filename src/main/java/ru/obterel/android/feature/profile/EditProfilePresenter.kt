/*
 * Keeps an editable copy of the profile in form and birthday. showUser fills the copy from each
 * loaded UserInfo, and the change callbacks alter it without reaching the server. onSaveClicked
 * runs errors first and sends request() only when that set is empty. A successful save reloads the
 * user, so the screen shows what the server returned. user supplies the flags for whether the
 * birthday is editable and required. It stays null until the first load succeeds.
 */
package ru.obterel.android.feature.profile

import callback.Callback
import ch.UserMapper
import form.RegistrationForm
import java.util.Date
import javax.inject.Inject
import model.User
import model.UserInfo
import moxy.InjectViewState
import ng.GetUserUseCase
import ng.LogoutUserUseCase
import ng.UpdateProfileUseCase
import request.ProfileRequest
import ru.obterel.android.feature.profile.EditProfileView.ProfileError
import ru.obterel.android.presenter.BasePresenter
import util.AppLocaleProvider

/**
 * Edits the user's profile: loads it, keeps what the user changes, checks it on save, stores it
 * and loads it again. Removing the profile signs the user out on this device.
 */
@InjectViewState
class EditProfilePresenter @Inject constructor(
    private val getUserUseCase: GetUserUseCase,
    private val updateProfileUseCase: UpdateProfileUseCase,
    private val logoutUserUseCase: LogoutUserUseCase
) : BasePresenter<EditProfileView>() {

    /**
     * Null until the first load. While it is null, the date picker still opens and the birthday is
     * not required.
     */
    private var user: UserInfo? = null
    /**
     * Replaced on every change, never mutated. Each load rebuilds it, which drops any unsaved
     * edits.
     */
    private var form = RegistrationForm()
    private var birthday: Date? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadUser()
    }

    private fun loadUser() {
        viewState.showLoading(true)
        getUserUseCase.execute(object : Callback<UserInfo>() {
            override fun onSuccess(result: UserInfo) {
                viewState.showLoading(false)
                showUser(result)
            }

            override fun onError(e: Throwable) {
                viewState.showLoading(false)
                viewState.showError(e)
            }
        })
    }

    private fun showUser(user: UserInfo) {
        this.user = user
        form = RegistrationForm(user.phone, user.name, user.email, user.smsNotifications, user.newsletter, user.gender)
        birthday = user.birthday
        viewState.showUserInfo(form)
        // The view gets the user with the form's gender and the local birthday, so what it binds
        // matches the form.
        viewState.bindFormState(user.copy(gender = form.gender, birthday = birthday))
        birthday?.let { viewState.showBirthday(it) }
        // The promotion shows only while no birthday is known and one may still be set.
        viewState.showBirthdayPromotion(birthday == null && user.isBirthdayEditable)
        viewState.showRemoveProfileButton(true)
    }

    fun onNameChanged(name: String) {
        form = form.copy(name = name)
    }

    fun onEmailChanged(email: String) {
        form = form.copy(email = email)
    }

    fun onGenderSelected(gender: Int) {
        form = form.copy(gender = gender)
    }

    fun onNotificationsChecked(isChecked: Boolean) {
        form = form.copy(notificationsEnabled = isChecked)
    }

    fun onMailingChecked(isChecked: Boolean) {
        form = form.copy(mailingEnabled = isChecked)
    }

    /** A birthday that was set once stays. */
    fun onBirthdayClicked() {
        // Opens the picker when user is null or isBirthdayEditable is true. Only an explicit false
        // blocks it.
        if (user?.isBirthdayEditable != false) viewState.showDatePicker()
    }

    fun onBirthdaySelected(date: Date) {
        // The date is kept locally until save, and choosing it turns the promotion off at once.
        birthday = date
        viewState.showBirthday(date)
        viewState.showBirthdayPromotion(false)
    }

    fun onToolbarActionClicked() = viewState.onCloseClicked()

    fun onSaveClicked() {
        val errors = errors()
        if (errors.isNotEmpty()) {
            viewState.showErrors(errors)
            return
        }
        viewState.showLoading(true)
        updateProfileUseCase.execute(object : Callback<UserInfo>() {
            // There is no showLoading(false) here: loadUser turns the spinner on again and turns
            // it off when the reload ends.
            override fun onSuccess(result: UserInfo) = loadUser()

            override fun onError(e: Throwable) {
                viewState.showLoading(false)
                viewState.showError(e)
            }
        }, request())
    }

    /** Name and email are required, the email valid, the birthday when the shop asks for it. */
    private fun errors(): Set<ProfileError> = linkedSetOf<ProfileError>().apply {
        // A linked set keeps the errors in check order: name, email, birthday, phone. A blank
        // email gets EMPTY_EMAIL only, never UNCORRECT_EMAIL as well.
        if (form.name.isNullOrBlank()) add(ProfileError.EMPTY_NAME)
        if (form.email.isNullOrBlank()) add(ProfileError.EMPTY_EMAIL)
        else if (!AppLocaleProvider.isValidEmail(form.email)) add(ProfileError.UNCORRECT_EMAIL)
        // Enforced only once user is loaded and asks for a birthday.
        if (user?.isBirthdayRequired == true && birthday == null) add(ProfileError.EMPTY_DATE_BIRTH)
        // Counts only digits, so formatting is ignored. "+1 (555) 010-2030" has 11 digits and
        // passes, "(555) 010-20" has 8 and fails, and a null phone counts as 0.
        if (form.phone.orEmpty().count { it.isDigit() } < MIN_PHONE_DIGITS) add(ProfileError.SHORT_PHONE)
    }

    /**
     * Gender 0 or null is sent as null, and any other value as its decimal text, so 2 becomes "2".
     * The birthday is formatted by UserMapper.format().
     */
    private fun request() = ProfileRequest(
        name = form.name,
        phone = form.phone,
        email = form.email,
        birthday = birthday?.let { UserMapper.format().format(it) },
        gender = form.gender?.takeIf { it != 0 }?.toString(),
        newsletter = form.mailingEnabled,
        smsNotifications = form.notificationsEnabled
    )

    /**
     * The view goes to the main screen on any success, whatever Boolean comes back. On error it
     * only shows the error.
     */
    fun onRemoveProfileConfirmed() {
        logoutUserUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) = viewState.openMainScreen()

            override fun onError(e: Throwable) = viewState.showError(e)
        })
    }

    private companion object {
        /**
         * A phone with fewer digits than this gives SHORT_PHONE.
         */
        const val MIN_PHONE_DIGITS = 10
    }
}
