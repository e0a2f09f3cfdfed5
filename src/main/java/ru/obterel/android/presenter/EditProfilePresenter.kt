/*
 * Loads the signed-in user when the first view attaches, maps it to an editable profile and keeps
 * that profile as the state that the field setters write into. Birth dates are shown as day, full
 * month name and year joined by spaces. Saving runs in two steps: save checks the birth date rule,
 * then updateProfile checks the email and sends the mapped request, with the saving indicator on
 * until the call returns. Logout is separate and reports success, a false result or an error
 * through different view commands.
 */
package ru.obterel.android.presenter

import android.text.TextUtils
import ch.UserMapper
import util.AppLocaleProvider
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kh.EditProfileView
import moxy.InjectViewState
import ng.GetUserUseCase
import ng.LogoutUserUseCase
import ng.UpdateProfileUseCase
import model.UserInfo
import callback.Callback
import ru.goulash.sytyikorol.R
import model.UserProfile

@InjectViewState
class EditProfilePresenter @Inject constructor(
    private val mapper: UserMapper,
    private val userUseCase: GetUserUseCase,
    private val updateProfileUseCase: UpdateProfileUseCase,
    private val logoutUserUseCase: LogoutUserUseCase
) : BasePresenter<EditProfileView>() {

    companion object {
        /**
         * The three formatters are shared by every instance and take the device locale once, when
         * the companion is first used, so a later locale change does not reach them.
         */
        private val dayFormat: DateFormat = SimpleDateFormat("dd", Locale.getDefault())

        private val monthFormat: DateFormat = SimpleDateFormat("MMMM", Locale.getDefault())

        private val yearFormat: DateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
    }

    /**
     * This is null until loadUser succeeds. The setters skip without effect before then.
     */
    private var profile: UserProfile? = null

    private fun loadUser() {
        viewState.setLoading(true)
        userUseCase.execute(object : Callback<UserInfo>() {
            override fun onSuccess(user: UserInfo) {
                profile = mapper.toEditable(user)
                viewState.showProfile(profile!!)
                // The birth date text is sent only when the loaded profile has one; otherwise the
                // view's date field is left untouched.
                profile!!.birthDate?.run {
                    viewState.showBirthDate(dayFormat.format(this) + " " + monthFormat.format(this) + " " + yearFormat.format(this))

                }
                viewState.setLoading(false)
            }

            override fun onError(error: Throwable) {
                viewState.setLoading(false)
                viewState.showError(error)
            }
        }, null)
    }

    fun logout() {
        logoutUserUseCase.execute(object : Callback<Boolean>() {
                override fun onSuccess(result: Boolean) = handleLogout(result)

                override fun onError(error: Throwable) {
                    viewState.showError(error)
                }
            }, null
        )
    }

    private fun handleLogout(loggedOut: Boolean) {
        // A false result gets the generic failure message, while a thrown error goes through
        // showError in logout.
        if (loggedOut) viewState.onLoggedOut() else viewState.showFailure()
    }

    fun setBirthDate(date: Date){
        profile?.birthDate = date
        // The date is shown even before a profile is loaded, when it is not stored anywhere.
        viewState.showBirthDate(dayFormat.format(date) + " " + monthFormat.format(date) + " " + yearFormat.format(date))
    }

    fun setFirstName(firstName: String?) {
        profile?.firstName = firstName
    }

    fun setGender(gender: Int) {
        profile?.gender = gender
    }

    fun setEmail(email: String?) {
        profile?.email = email
    }

    fun setPhone(phone: String?) {
        // The validity flag is sent on every call, null included, but the value is stored only
        // when it passes. A 9-character input shows it as invalid and keeps the previous phone.
        viewState.setPhoneValid(phone != null && phone.length >= 10)
        if (phone != null && phone.length >= 10) {
            profile?.phone = phone
        }
    }

    fun setNewsletter(newsletter: Boolean) {
        profile?.newsletter = newsletter
    }

    fun setSmsNotifications(smsNotifications: Boolean) {
        profile?.smsNotifications = smsNotifications
    }

    /**
     * Moxy runs this once per presenter, so a view that attaches again gets the replayed view
     * state and does not reload.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadUser()
    }

    fun save() {

        profile?.let {
            // With no profile loaded there is nothing to save, and save stops here.
            if (it.isBirthDateRequired && it.birthDate == null) {
                viewState.showMessage(R.string.error_incorrect_birthday)
                return
            }
        } ?: return
        // Reached only with a loaded profile whose birth date is either not required or already
        // set.
        updateProfile()
    }

    fun updateProfile() {

        // Needs a loaded profile, since it dereferences it directly. An empty or rejected email
        // shows a message and sends nothing.
        if (TextUtils.isEmpty(profile!!.email) || !AppLocaleProvider.isValidEmail(profile!!.email)) {
            viewState.showMessage(R.string.error_incorrect_email)
        } else {
            viewState.setSaving(true)
            val callback = object : Callback<UserInfo>() {
                override fun onSuccess(user: UserInfo) {
                    viewState.setSaving(false)
                    viewState.onProfileSaved()
                }

                // The failure message is shown before the saving indicator is cleared; on success
                // the order is reversed.
                override fun onError(error: Throwable) {
                    viewState.showFailure()
                    viewState.setSaving(false)
                }
            }

            updateProfileUseCase.execute(callback, mapper.toRequest(profile!!))
        }
    }

    fun showDatePicker() {
        // The picker opens on the stored birth date, or on the current date and time when none is
        // stored.
        val calendar = Calendar.getInstance()
        profile?.birthDate?.let {
            calendar.time = it
        }
        viewState.showDatePicker(calendar)
    }
}
