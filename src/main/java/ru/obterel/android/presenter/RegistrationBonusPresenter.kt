/*
 * Drives a bonus-card registration screen. On first attach it loads the bonus program title and
 * the current user, and copies the user's details into one RegistrationForm that the set methods
 * then overwrite as the user edits. submit checks that form in a fixed order: missing fields
 * first, then the email format. Only after both pass does it send the form through
 * AddBonusCardUseCase.
 */
package ru.obterel.android.presenter

import eh.RegistrationField
import validation.Validator
import kh.RegistrationBonusView
import moxy.InjectViewState
import ng.AddBonusCardUseCase
import ng.GetBonusProgramUseCase
import ng.GetUserUseCase
import og.BonusProgramInfo
import model.UserInfo
import callback.Callback
import ru.goulash.sytyikorol.R
import zg.RegistrationForm
import java.util.Date

@InjectViewState
class RegistrationBonusPresenter(
    private val getBonusProgramUseCase: GetBonusProgramUseCase,
    private val getUserUseCase: GetUserUseCase,
    private val addBonusCardUseCase: AddBonusCardUseCase
) : BasePresenter<RegistrationBonusView>() {

    /**
     * Holds what submit sends; loadUser and the set methods fill it, and nothing here resets it.
     */
    private val registrationForm = RegistrationForm()

    private fun loadBonusProgram() {
        getBonusProgramUseCase.execute(object : Callback<BonusProgramInfo>() {
            override fun onSuccess(result: BonusProgramInfo) {
                // A null title is shown as an empty string.
                viewState.setLinkedTitle(result.title.orEmpty(), 0)
            }

            override fun onError(e: Throwable) {
                viewState.showError(e.message)
            }
        }, null)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        loadBonusProgram()
        loadUser()
    }

    private fun loadUser() {
        viewState.setLoading(true)

        getUserUseCase.execute(object : Callback<UserInfo>() {
            override fun onSuccess(result: UserInfo) {
                viewState.fillUserData(result)

                // Prefilled values count as present in findMissingFields, so the user only has to
                // supply what the account lacks.
                registrationForm.email = result.email
                registrationForm.phone = result.phone
                registrationForm.name = result.name
                registrationForm.birthDate = result.birthday

                viewState.setLoading(false)
            }

            override fun onError(e: Throwable) {
                viewState.setLoading(false)
                viewState.showError(e.message)
            }
        }, null)
    }

    /**
     * Checks in the order email, phone, name, birth date and keeps only the absent ones; an empty
     * string counts as absent. With only the email set, the result is Phone, Name, BirthDate.
     */
    private fun findMissingFields(registrationForm: RegistrationForm): List<RegistrationField> {
        return listOf<RegistrationField>(
            RegistrationField.Email(),
            RegistrationField.Phone(),
            RegistrationField.Name(),
            RegistrationField.BirthDate()
        ).filter {
            when (it) {
                is RegistrationField.Email -> registrationForm.email.isNullOrEmpty()
                is RegistrationField.Phone -> registrationForm.phone.isNullOrEmpty()
                is RegistrationField.Name -> registrationForm.name.isNullOrEmpty()
                is RegistrationField.BirthDate -> registrationForm.birthDate == null
            }
        }
    }

    fun setBirthDate(time: Date) {
        viewState.setBirthday(time)
        registrationForm.birthDate = time
    }

    fun setEmail(email: String) {
        registrationForm.email = email
    }

    fun setName(name: String) {
        registrationForm.name = name
    }

    /** The phone as the user typed it, kept as its digits, as the stored phone is. */
    fun setPhone(phone: String) {
        // An input of +1 (23) 45 is stored as 12345; input with no digits stores an empty string,
        // which submit reports as a missing phone.
        registrationForm.phone = phone.filter(Char::isDigit)
    }

    fun submit() {
        val missingFields = findMissingFields(registrationForm)
        if (missingFields.isNotEmpty()) {
            viewState.showValidationErrors(missingFields)
            return
        }

        // Every field is present by now, so a non-empty email is checked; a bad one gets a message
        // and a marked field, and nothing is sent.
        if (!Validator.isValidEmail(registrationForm.email)) {
            viewState.showMessage(R.string.error_incorrect_email)
            viewState.showEmailError()
            return
        }

        // Only a true reply calls sendResult; fields with no form counterpart go as null and the
        // card list as empty.
        addBonusCardUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                if(result) {
                    viewState.sendResult()
                }
            }
            override fun onError(e: Throwable) {
                viewState.showError(e.message)
            }
        }, UserInfo(
            registrationForm.name,
            registrationForm.phone,
            registrationForm.email,
            null,
            registrationForm.birthDate,
            null,
            null,
            ArrayList<UserInfo.Card>(),
            null
        ))
    }

    fun showDatePicker() {
        // The date may still be null if neither the user's data nor setBirthDate supplied one.
        viewState.showDatePicker(registrationForm.birthDate)
    }

}
