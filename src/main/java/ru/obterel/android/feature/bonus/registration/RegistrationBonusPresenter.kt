/*
 * Drives a bonus-card registration screen. On first attach it loads the bonus program title,
 * whether registration bonuses are enabled, and the locally saved user, whose details seed one
 * form object. The view's setters then overwrite that form field by field. On submit the form is
 * checked for missing fields and then for a valid email, and sent as a new User to the
 * add-bonus-card use case. A true answer triggers a remote user fetch, after which the view is
 * told the profile was updated.
 */
package ru.obterel.android.feature.bonus.registration

import bonusregistration.RegistrationBonusView
import callback.Callback
import ng.AddBonusCardUseCase
import ng.GetBonusProgramUseCase
import ng.GetSettingsUseCase
import model.BonusProgram
import model.User
import moxy.InjectViewState
import profile.ProfileForm
import ru.obterel.android.R
import ru.obterel.android.presenter.BasePresenter
import model.Settings
import usecase.GetUserFromLocalUseCase
import usecase.GetUserFromRemoteUseCase
import validation.Validator
import java.util.Date

@InjectViewState
class RegistrationBonusPresenter(
    private val getBonusProgramUseCase: GetBonusProgramUseCase,
    private val getUserFromLocalUseCase: GetUserFromLocalUseCase,
    private val getUserFromRemoteUseCase: GetUserFromRemoteUseCase,
    private val addBonusCardUseCase: AddBonusCardUseCase,
    private val getSettingsUseCase: GetSettingsUseCase
) : BasePresenter<RegistrationBonusView>() {

    /**
     * Single mutable form shared by all methods here. It starts empty, is seeded by
     * getSavedProfileData and edited by the setters, and its state at submit time is what gets
     * sent.
     */
    private val requestProfile = ProfileForm()

    private fun loadBonusProgram() {
        getBonusProgramUseCase.execute(object : Callback<BonusProgram>() {
            override fun onSuccess(data: BonusProgram) {
                viewState.showPromotion(data.title.orEmpty(), 0)
            }

            override fun onError(throwable: Throwable) {
                viewState.showError(throwable.message)
            }
        }, null)
    }

    private fun loadRegistrationBonusAvailability() {
        getSettingsUseCase.execute(object : Callback<Settings>() {
            override fun onSuccess(data: Settings) {
                // A missing bonusSettings counts as disabled, the same as a failed load.
                viewState.setRegistrationBonusAvailable(data.bonusSettings?.isRegistrationEnabled ?: false)
            }

            override fun onError(e: Throwable) {
                viewState.setRegistrationBonusAvailable(false)
            }
        }, null)
    }

    private fun getSavedProfileData() {
        viewState.showLoading(true)
        getUserFromLocalUseCase.execute(object : Callback<User>() {
            override fun onSuccess(data: User) {
                viewState.showUser(data)
                // Copying the saved values means fields the user never touches are still filled in
                // when the form is checked and submitted.
                requestProfile.email = data.email
                requestProfile.phone = data.phone
                requestProfile.name = data.name
                requestProfile.birthday = data.birthday
                requestProfile.gender = data.gender
                viewState.showLoading(false)
            }

            override fun onError(e: Throwable) {
                viewState.showLoading(false)
                viewState.showError(e.message)
            }
        }, null)
    }

    // Fields of the profile that still have to be filled in
    private fun getEmptyFields(requestProfile: ProfileForm): List<RegistrationField> {
        // Checks run in the fixed list order, so the result is ordered Phone, Name, Email, Gender,
        // Birthday. For example, name "Ann", phone "", email set, gender 0 and a birthday give
        // [Phone, Gender].
        val emptyFields = ArrayList<RegistrationField>()
        listOf(
            RegistrationField.Phone(),
            RegistrationField.Name(),
            RegistrationField.Email(),
            RegistrationField.Gender(),
            RegistrationField.Birthday()
        ).forEach {
            // Text fields count as empty when null or blank-length, the birthday only when null,
            // and gender when null or 0, so 0 is treated as no choice.
            when (it) {
                is RegistrationField.Birthday -> (requestProfile.birthday == null).let { isEmpty -> if (isEmpty) emptyFields.add(it) }
                is RegistrationField.Email -> requestProfile.email.isNullOrEmpty().let { isEmpty -> if (isEmpty) emptyFields.add(it) }
                is RegistrationField.Gender -> ((requestProfile.gender == null) or (requestProfile.gender == 0)).let { isEmpty ->
                    if (isEmpty) {
                        emptyFields.add(it)
                    }
                }
                is RegistrationField.Name -> requestProfile.name.isNullOrEmpty().let { isEmpty -> if (isEmpty) emptyFields.add(it) }
                is RegistrationField.Phone -> requestProfile.phone.isNullOrEmpty().let { isEmpty -> if (isEmpty) emptyFields.add(it) }
            }
        }
        return emptyFields
    }

    private fun updateProfile() {
        // onProfileUpdated fires on both success and failure, so the screen moves on either way;
        // on failure the error is also passed to handleError.
        getUserFromRemoteUseCase.execute(object : Callback<User>() {
            override fun onSuccess(data: User) {
                viewState.onProfileUpdated()
            }

            override fun onError(e: Throwable) {
                viewState.handleError(e)
                viewState.onProfileUpdated()
            }
        }, null)
    }

    fun setEmail(email: String) {
        requestProfile.email = email
    }

    fun setName(name: String) {
        requestProfile.name = name
    }

    /** The phone as the user typed it, kept as its digits, as the stored phone is. */
    fun setPhone(phone: String) {
        // For example, "+7 (912) 345-67-89" is stored as "79123456789".
        requestProfile.phone = phone.filter(Char::isDigit)
    }

    fun setGender(gender: Int) {
        requestProfile.gender = gender
    }

    fun onSetBirthday(date: Date) {
        viewState.showBirthday(date)
        requestProfile.birthday = date
    }

    fun onOpenBirthday() {
        // Passes null when no birthday has been picked or loaded.
        viewState.showBirthdayPicker(requestProfile.birthday)
    }

    fun onSubmitProfile() {
        // Missing fields are reported first and stop the submit before the email format is
        // checked, so an empty email shows as missing rather than invalid.
        val emptyFields = getEmptyFields(requestProfile)
        if (emptyFields.isNotEmpty()) {
            viewState.showErrors(emptyFields)
            return
        }
        if (!Validator.isValidEmail(requestProfile.email)) {
            viewState.showMessage(R.string.invalid_email)
            viewState.showEmailError()
            return
        }
        val callback = object : Callback<Boolean>() {
            override fun onSuccess(data: Boolean) {
               // A false result ends the flow silently, with no profile refresh and no message.
               if (data) {
                   updateProfile()
               }
            }

            override fun onError(throwable: Throwable) {
                viewState.showError(throwable.message)
            }
        }
        // The User is built from the form's current values, and the remaining arguments are passed
        // as null or an empty list.
        addBonusCardUseCase.execute(callback, User(
            requestProfile.name,
            requestProfile.phone,
            requestProfile.email,
            requestProfile.gender,
            requestProfile.birthday,
            null,
            null,
            ArrayList(),
            null
        ))
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The three loads start one after another without waiting on each other, and only the
        // saved-profile load drives the loading indicator.
        loadBonusProgram()
        loadRegistrationBonusAvailability()
        getSavedProfileData()
    }
}
