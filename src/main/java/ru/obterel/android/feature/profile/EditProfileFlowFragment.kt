/*
 * Lets the user view and edit a profile, acting as the view for EditProfilePresenter. User input
 * goes to the presenter, which calls back into the show and bind methods here to fill fields, flag
 * errors, toggle loading and navigate. Gender and profile removal go through dialogs shown in
 * childFragmentManager, and their results come back through fragment result listeners keyed by the
 * same strings. The birthday is picked in a bottom-sheet date picker. Injection in onCreate has to
 * come before the presenter is created, and onViewCreated wires the views before it registers
 * those listeners.
 */
package ru.obterel.android.feature.profile

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.BidiFormatter
import android.view.View
import android.widget.DatePicker
import base.BaseFragment
import base.viewBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import confirmation.ConfirmationRemoveProfileDialog
import ru.obterel.android.databinding.FragmentRegistrationBinding
import di.AddressesComponent
import extensions.hide
import extensions.show
import form.RegistrationForm
import formatter.SpannableTextFormatter
import ui.dialogs.SelectGenderDialog
import insets.applyInsets
import mask.PhoneMask
import mask.PhoneMaskWatcher
import model.User
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import com.github.terrakok.cicerone.NavigatorHolder
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.view.component.design_system.GoulashButton
import slots.PhoneSlots
import util.DateFormatter
import util.StaticPhoneGenerator
import javax.inject.Inject
import javax.inject.Provider
import java.util.Calendar
import java.util.Date

class EditProfileFlowFragment : BaseFragment(), EditProfileView {
    companion object

    /**
     * Created through providePresenter, which needs presenterProvider to be injected first.
     */
    @InjectPresenter
    lateinit var presenter: EditProfilePresenter
    @Inject
    lateinit var presenterProvider: Provider<EditProfilePresenter>
    @Inject
    lateinit var holder : NavigatorHolder
    @Inject
    lateinit var router: Router

    override val layoutId: Int
        get() = R.layout.fragment_registration
    val containerId: Int
        get() = R.id.registrationFragmentContainer

    private var phoneMask: PhoneMask? = null

    private val binding by viewBinding(FragmentRegistrationBinding::bind)

    /**
     * Maps gender codes to labels. Only 1 and 2 have their own labels, so null, 0 or any other
     * code, such as 3, shows the not-set text.
     */
    private fun genderLabel(gender: Int?): String = when (gender) {
        1 -> getString(R.string.gender_male)
        2 -> getString(R.string.gender_female)
        else -> getString(R.string.gender_not_set)
    }

    /**
     * Both listeners are tied to viewLifecycleOwner, so they are removed when the view is
     * destroyed and added again on each onViewCreated. Each request key has to match the key the
     * dialog sends its result with.
     */
    private fun registerResultListeners() {
        childFragmentManager.setFragmentResultListener(
            "ru.goulash.sytyikorol.SelectGenderDialog.request_key",
            viewLifecycleOwner
        ) { _, bundle ->
            val gender = bundle.getInt("ru.goulash.sytyikorol.SelectGenderDialog.result_key")
            presenter.onGenderSelected(gender)
            binding.genderInputLayout.setText(genderLabel(gender))
        }
        childFragmentManager.setFragmentResultListener(
            "ru.goulash.sytyikorol.ConfirmationRemoveProfileDialog.REQUEST_KEY",
            viewLifecycleOwner
        ) { _, bundle ->
            if (bundle.getBoolean("ru.goulash.sytyikorol.ConfirmationRemoveProfileDialog.CONFIRM")) {
                presenter.onRemoveProfileConfirmed()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupScreenViews() {
        binding.toolbar.run {
            setOnClickListener { router.exit() }
            setOnRightItemClickListener { presenter.onToolbarActionClicked() }
        }
        binding.saveButton.setText(getString(R.string.save))
        binding.saveButton.setOnClickListener { presenter.onSaveClicked() }
        binding.regNumberNotFoundMessage.hide()
        binding.regPhoneInputLayout.show()
        // The phone is shown but cannot be edited here; showUserInfo fills it in.
        binding.regPhoneInputLayout.isEnabled = false
        // The watcher is kept in phoneMask so the field stays formatted by the phone slots as text
        // is set.
        val phoneFormatter = SpannableTextFormatter.create(StaticPhoneGenerator.phoneSlots())
        phoneMask = PhoneMaskWatcher(phoneFormatter)
        binding.regPhoneInputLayout.addFormatWatcher(phoneMask!!)
        // Every text change, including text set by showUserInfo, is passed to the presenter.
        binding.nameInputLayout.onTextChanged {
            presenter.onNameChanged(it.toString())
        }
        binding.emailInputLayout.onTextChanged { presenter.onEmailChanged(it.toString()) }
        // The dialog is shown in childFragmentManager, the same manager the result listeners are
        // registered on, so its result reaches them.
        binding.genderInputLayout.setOnClickListener {
            SelectGenderDialog.newInstance()
                .show(childFragmentManager, "ru.goulash.sytyikorol.SelectGenderDialog")
        }
        binding.birthdayInputLayout.setOnClickListener { onBirthdayClicked() }
        binding.removeProfile.setOnClickListener {
            ConfirmationRemoveProfileDialog()
                .show(childFragmentManager, "ru.goulash.sytyikorol.ConfirmationRemoveProfileDialog.TAG")
        }
        // These listeners are set before any isChecked assignment in showUserInfo, so values set
        // from code are also reported to the presenter.
        binding.notificationsSwitch.setOnCheckedChangeListener { _, isChecked ->
            presenter.onNotificationsChecked(isChecked)
        }
        binding.mailingSwitch.setOnCheckedChangeListener { _, isChecked ->
            presenter.onMailingChecked(isChecked)
        }
        binding.versionText.text = getString(R.string.version, "1.52.02")
        binding.androidVersionText.text = getString(R.string.device_android_version, Build.VERSION.SDK_INT.toString())
    }

    /**
     * Whether to open the picker is left to the presenter, which can call showDatePicker.
     */
    private fun onBirthdayClicked() {
        presenter.onBirthdayClicked()
    }

    override fun applyInsets() {
        super.applyInsets()
        binding.toolbar.applyInsets { }
        binding.removeProfile.applyInsets { }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the presenter provider is already set by the
        // time anything in base creation calls providePresenter.
        getComponent(AddressesComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Marks each reported field and then shows the fill-data message. UNCORRECT_EMAIL returns at
     * once, so that message and any errors later in the iteration are skipped. For example,
     * EMPTY_NAME then UNCORRECT_EMAIL marks name and email and shows only the invalid email error.
     * An empty set changes nothing, and no error state is cleared here.
     */
    override fun showErrors(errors: Set<EditProfileView.ProfileError>) {
        if (errors.isNotEmpty()) {
            errors.forEach { error ->
                when (error) {
                    EditProfileView.ProfileError.EMPTY_NAME -> binding.nameInputLayout.setErrorState(true)
                    EditProfileView.ProfileError.EMPTY_EMAIL -> binding.emailInputLayout.setErrorState(true)
                    EditProfileView.ProfileError.EMPTY_DATE_BIRTH -> binding.birthdayInputLayout.setErrorState(true)
                    EditProfileView.ProfileError.UNCORRECT_EMAIL -> {
                        binding.emailInputLayout.setErrorState(true)
                        showError(R.string.invalid_email)
                        return
                    }

                    else -> {
                        // nothing
                    }
                }
            }
            showMessage(getString(R.string.fill_data, ""))
        }
    }

    /**
     * maxDate is set to the current time so that future birthdays cannot be picked.
     */
    override fun showDatePicker() {
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(R.layout.dialog_birthday)
        val currentDate = Calendar.getInstance()
        val datePicker = dialog.findViewById<DatePicker>(R.id.birthdayDatePicker)
        datePicker?.maxDate = currentDate.timeInMillis
        val btnApply = dialog.findViewById<GoulashButton>(R.id.applyBirthdayDate)
        btnApply?.setOnClickListener {
            // The array is destructured into day, month and year. DatePicker months start at 0
            // like Calendar's, so 5 March 1990 becomes set(1990, 2, 5, 12, 0, 0).
            val (day, month, year) = arrayOf(datePicker!!.dayOfMonth, datePicker.month, datePicker.year)
            // Using noon keeps the calendar day intact under time-zone shifts of less than 12
            // hours. Milliseconds are not reset by set and keep their value from the current time.
            currentDate.set(year, month, day, 12, 0, 0)
            presenter.onBirthdaySelected(currentDate.time)
            binding.birthdayInputLayout.setNeedShowRequiredSymbol(true)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * A blank or null phone gets the plain hint, and any other phone gets the required-phone hint.
     */
    override fun showUserInfo(user: RegistrationForm) {
        with(binding) {
            if (user.phone.isNullOrBlank()) {
                regPhoneInputLayout.setHint(getString(R.string.phone))
            } else {
                regPhoneInputLayout.setHint(getString(R.string.phone_required))
            }
            val phoneFormatter = SpannableTextFormatter.create(PhoneSlots.NUMBER)
            // A number longer than the slots starts with the country's digit, which the slots hold.
            phoneFormatter.insert(user.phone.orEmpty().filter(Char::isDigit).takeLast(PhoneSlots.NUMBER.count { it == '_' }))
            val bidiFormatter = BidiFormatter.getInstance()
            // unicodeWrap keeps the formatted number in left-to-right order inside right-to-left
            // text.
            regPhoneInputLayout.setText(bidiFormatter.unicodeWrap(phoneFormatter.toString()))
            nameInputLayout.setText(user.name)
            emailInputLayout.setText(user.email)
            // Comparing with true turns a null setting into an unchecked switch.
            notificationsSwitch.isChecked = user.notificationsEnabled == true
            mailingSwitch.isChecked = user.mailingEnabled == true
            genderInputLayout.setText(genderLabel(user.gender))
        }
    }

    override fun bindFormState(user: User) {
        with(binding) {
            // Only the backend's explicit false locks the field.
            birthdayInputLayout.isEnabled = user.isBirthdayEditable
            // Gender can be edited only while it is unset, that is, null or 0.
            genderInputLayout.isEnabled = user.gender == null || user.gender == 0
            // Required markers are only ever added here, never removed.
            if (!user.name.isNullOrBlank()) {
                nameInputLayout.setNeedShowRequiredSymbol(true)
            }
            if (!user.email.isNullOrBlank()) {
                emailInputLayout.setNeedShowRequiredSymbol(true)
            }
        }
    }

    override fun onBackPressed() {
        router.exit()
    }

    /**
     * The shimmer and the form content are swapped, so only one of them is visible at a time.
     */
    override fun showLoading(isLoading: Boolean) {
        with(binding) {
            if (isLoading) {
                loadingShimmer.root.show()
                loadingShimmer.root.startShimmer()
                scrollView.hide()
            } else {
                loadingShimmer.root.hide()
                loadingShimmer.root.stopShimmer()
                scrollView.show()
            }
        }
    }

    override fun showBirthday(date: Date) {
        val format = DateFormatter.format(DateFormatter.DateTimeFormat.DATE_BIRTHDAY, date)
        binding.birthdayInputLayout.setText(String.format(format, date))
    }

    override fun showBirthdayPromotion(isEnabled: Boolean) {
        // GONE also removes the promotion's space from the layout.
        binding.birthdayPromotion.visibility = if (isEnabled) View.VISIBLE else View.GONE
    }

    override fun openMainScreen() {
        // Replaces the whole navigation stack, so back does not return to this screen.
        // The flags: then the main screen, no bottom navigation, the sign-in may be skipped.
        router.newRootScreen(AppScreens.login("main", false, true, EditProfileFlowFragment::class.java.canonicalName.orEmpty()))
    }

    override fun showRemoveProfileButton(isShown: Boolean) {
        binding.removeProfileContainer.root.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun onCloseClicked() {
        router.exit()
    }

    /**
     * Moxy calls this to create the presenter, taking a new instance from the injected provider.
     */
    @ProvidePresenter
    fun providePresenter(): EditProfilePresenter = presenterProvider.get()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views are set up before the result listeners, so binding is ready when a pending
        // dialog result is delivered.
        setupScreenViews()
        registerResultListeners()
    }
}
