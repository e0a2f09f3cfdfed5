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
import provider.ComponentProvider
import confirmation.ConfirmationRemoveProfileDialog
import ru.obterel.android.databinding.FragmentRegistrationBinding
import di.AddressesComponent
import di.DaggerRegistrationComponentBuilder
import extensions.hide
import extensions.show
import form.RegistrationForm
import formatter.SpannableTextFormatter
import formatter.TextFormatter
import ui.dialogs.SelectGenderDialog
import insets.applyInsets
import mask.PhoneMask
import mask.PhoneMaskWatcher
import model.User
import module.RegistrationModule
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.AddressesRouter
import navigation.BonusHolder
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.view.component.design_system.GoulashButton
import slots.PhoneSlots
import util.DateFormatter
import util.StaticPhoneGenerator
import ru.obterel.android.view.base.BaseActivity
import javax.inject.Inject
import javax.inject.Provider
import java.util.Calendar
import java.util.Date

class EditProfileFlowFragment : BaseFragment(), EditProfileView, ComponentProvider<AddressesComponent> {
    companion object
    private var screenComponent: AddressesComponent? = null

    @InjectPresenter
    lateinit var presenter: EditProfilePresenter
    @Inject
    lateinit var presenterProvider: Provider<EditProfilePresenter>
    @Inject
    lateinit var holder : BonusHolder
    @Inject
    lateinit var router: AddressesRouter

    override val layoutId: Int
        get() = R.layout.fragment_registration
    val containerId: Int
        get() = R.id.registrationFragmentContainer

    private var phoneMask: PhoneMask? = null

    private val binding by viewBinding(FragmentRegistrationBinding::bind)

    /**
     * Any other value, including null and 0, shows the not-set label.
     */
    private fun genderLabel(gender: Int?): String = when (gender) {
        1 -> getString(R.string.gender_male)
        2 -> getString(R.string.gender_female)
        else -> getString(R.string.gender_not_set)
    }

    /**
     * Keys must match the ones the dialogs use when posting results; tied to viewLifecycleOwner,
     * so the listeners are dropped with the view and registered again on each onViewCreated.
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
    private fun setupViews() {
        binding.toolbar.run {
            setOnClickListener { router.exit() }
            setOnRightItemClickListener { presenter.onToolbarActionClicked() }
        }
        binding.saveButton.setText(getString(R.string.save))
        binding.saveButton.setOnClickListener { presenter.onSaveClicked() }
        binding.regNumberNotFoundMessage.hide()
        binding.regPhoneInputLayout.show()
        // The phone is shown formatted but cannot be edited on this screen.
        binding.regPhoneInputLayout.isEnabled = false
        val phoneFormatter = SpannableTextFormatter.create(StaticPhoneGenerator.phoneSlots())
        phoneFormatter.setStrictMode(true)
        phoneMask = PhoneMaskWatcher(phoneFormatter)
        binding.regPhoneInputLayout.addFormatWatcher(phoneMask!!)
        binding.nameInputLayout.onTextChanged {
            presenter.onNameChanged(it.toString())
        }
        binding.emailInputLayout.onTextChanged { presenter.onEmailChanged(it.toString()) }
        binding.genderInputLayout.setOnClickListener {
            SelectGenderDialog.newInstance()
                .show(childFragmentManager, "ru.goulash.sytyikorol.SelectGenderDialog")
        }
        binding.birthdayInputLayout.setOnClickListener { onAgreementClicked() }
        binding.removeProfile.setOnClickListener {
            ConfirmationRemoveProfileDialog()
                .show(childFragmentManager, "ru.goulash.sytyikorol.ConfirmationRemoveProfileDialog.TAG")
        }
        binding.notificationsSwitch.setOnCheckedChangeListener { _, isChecked ->
            presenter.onNotificationsChecked(isChecked)
        }
        binding.mailingSwitch.setOnCheckedChangeListener { _, isChecked ->
            presenter.onMailingChecked(isChecked)
        }
        binding.versionText.text = getString(R.string.version, "1.52.02")
        binding.androidVersionText.text = getString(R.string.device_android_version, Build.VERSION.SDK_INT.toString())
    }

    private fun onAgreementClicked() {
        presenter.onBirthdayClicked()
    }

    override fun applyInsets() {
        super.applyInsets()
        binding.toolbar.applyInsets { }
        binding.removeProfile.applyInsets { }
    }

    private fun initComponent() {
        this.screenComponent = DaggerRegistrationComponentBuilder.builder()
            .appComponent((requireActivity() as BaseActivity).appComponent)
            .registrationModule(RegistrationModule(this)).build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initComponent()
        // Injection runs before super.onCreate so the presenter provider is already set by the
        // time anything in base creation calls providePresenter.
        screenComponent!!.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun showErrors(errors: Set<EditProfileView.ProfileError>) {
        // An empty set changes nothing and shows no message; error states are only switched on
        // here, never cleared.
        if (errors.isNotEmpty()) {
            errors.forEach { error ->
                when (error) {
                    EditProfileView.ProfileError.EMPTY_NAME -> binding.nameInputLayout.setErrorState(true)
                    EditProfileView.ProfileError.EMPTY_EMAIL -> binding.emailInputLayout.setErrorState(true)
                    EditProfileView.ProfileError.EMPTY_DATE_BIRTH -> binding.birthdayInputLayout.setErrorState(true)
                    EditProfileView.ProfileError.UNCORRECT_EMAIL -> {
                        binding.emailInputLayout.setErrorState(true)
                        showError(R.string.invalid_email)
                        // This return leaves showErrors itself, not just the lambda, so errors
                        // later in the set's iteration order are not flagged and the general
                        // fill-data message below is skipped; the email message replaces it.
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

    override fun showDatePicker() {
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(R.layout.dialog_birthday)
        val currentDate = Calendar.getInstance()
        val datePicker = dialog.findViewById<DatePicker>(R.id.birthdayDatePicker)
        // Limits the picker to today or earlier.
        datePicker?.maxDate = currentDate.timeInMillis
        val btnApply = dialog.findViewById<GoulashButton>(R.id.applyBirthdayDate)
        btnApply?.setOnClickListener {
            // Throws if the dialog layout has the apply button but no picker.
            val (day, month, year) = arrayOf(datePicker!!.dayOfMonth, datePicker.month, datePicker.year)
            // Noon rather than midnight keeps the calendar day stable if the instant is later
            // shown in a zone a few hours away; DatePicker.month is zero-based like Calendar, so
            // it passes straight through.
            currentDate.set(year, month, day, 12, 0, 0)
            val date = currentDate.time
            presenter.onBirthdaySelected(date)
            binding.birthdayInputLayout.setNeedShowRequiredSymbol(true)
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun showUserInfo(user: RegistrationForm) {
        with(binding) {
            if (user.phone.isNullOrBlank()) {
                regPhoneInputLayout.setHint(getString(R.string.phone))
            } else {
                regPhoneInputLayout.setHint(getString(R.string.phone_required))
            }
            val phoneFormatter: TextFormatter = SpannableTextFormatter(PhoneSlots.NUMBER, true)
            phoneFormatter.insertText(user.phone)
            val bidiFormatter = BidiFormatter.getInstance()
            // Wrapping keeps the formatted number in left-to-right order inside right-to-left
            // text.
            regPhoneInputLayout.setText(bidiFormatter.unicodeWrap(phoneFormatter.toString()))
            nameInputLayout.setText(user.name)
            emailInputLayout.setText(user.email)
            notificationsSwitch.isChecked = user.notificationsEnabled == true
            mailingSwitch.isChecked = user.mailingEnabled == true
            genderInputLayout.setText(genderLabel(user.gender))
        }
    }

    override fun bindFormState(user: User) {
        with(binding) {
            // A null birthday counts as editable; only an explicit false locks the field.
            birthdayInputLayout.isEnabled = user.birthday?.editable != false
            // Gender stays editable only while it is not set (null or 0).
            genderInputLayout.isEnabled = user.gender == null || user.gender == 0
            // The required marker is only ever turned on here, never off.
            if (!user.name.isNullOrBlank()) {
                nameInputLayout.setNeedShowRequiredSymbol(true)
            }
            if (!user.email.isNullOrBlank()) {
                emailInputLayout.setNeedShowRequiredSymbol(true)
            }
        }
    }

    fun onBackPressed() {
        router.exit()
    }

    /**
     * Throws if called before onCreate has built the component.
     */
    override fun getComponent(): AddressesComponent {
        return screenComponent!!
    }

    override fun showLoading(isLoading: Boolean) {
        with(binding) {
            // Shimmer and form content are shown one at a time, never together.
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
        binding.birthdayPromotion.visibility = if (isEnabled) View.VISIBLE else View.GONE
    }

    override fun openMainScreen() {
        // Replaces the whole navigation stack, so back does not return to this screen.
        router.newRootScreen(AppScreens.mainScreen())
    }

    override fun showRemoveProfileButton(isShown: Boolean) {
        binding.removeProfileContainer.root.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun onCloseClicked() {
        router.exit()
    }

    @ProvidePresenter
    fun providePresenter(): EditProfilePresenter = presenterProvider.get()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        registerResultListeners()
    }
}
