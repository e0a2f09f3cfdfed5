/*
 * Shows the user's profile for editing and passes each change to a Moxy presenter, which drives
 * the screen back through the view callbacks. onCreate takes the component from the host activity
 * and injects fields before Moxy builds the presenter. onViewCreated then wires the inputs,
 * switches, gender dialog and birth date picker. Each edit goes to the presenter. The presenter
 * answers through showProfile, setLoading, setSaving, showDatePicker, showBirthDate and
 * setPhoneValid. The phone mask watcher is held in a field that the phone text listener reads. The
 * router leaves the screen, or after logout replaces the whole stack with the main screen.
 */
package ru.obterel.android.view.fragment

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.BidiFormatter
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.DateValidatorPointBackward

import base.BaseFragment
import base.viewBinding
import provider.ComponentProvider
import ru.obterel.android.databinding.FragmentRegistrationBinding
import di.AppComponent
import ui.dialogs.SelectGenderDialog
import extensions.ViewUtils
import dev.chrisbanes.insetter.applyInsetter
import mask.MaskBuilder
import mask.MaskFormatter
import model.UserProfile
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import com.github.terrakok.cicerone.NavigatorHolder
import phone.PhoneRegion
import ru.goulash.sytyikorol.R
import ru.obterel.android.AppScreens
import ru.obterel.android.presenter.EditProfilePresenter
import ru.obterel.android.view.base.BaseActivity
import util.AppLocaleProvider
import util.ColorPalette
import util.KeyboardUtils
import kh.EditProfileView
import watcher.DateInputMask
import watcher.DateInputMaskImpl
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import javax.inject.Provider

/**
 * ComponentProvider exposes the component built in onCreate, so getComponent must not be called
 * before onCreate has run.
 */
class EditProfileFlowFragment : BaseFragment(), EditProfileView, ComponentProvider<AppComponent> {

    /**
     * Stays null until initComponent runs in onCreate. Both the injection call and getComponent
     * dereference it with !!, so any earlier access throws.
     */
    private var screenComponent: AppComponent? = null
    @Inject
    lateinit var colorPalette: ColorPalette
    @Inject
    lateinit var holder: NavigatorHolder
    @Inject
    lateinit var router: Router
    /**
     * Moxy fills this field through providePresenter, which takes the instance from
     * presenterProvider.
     */
    @InjectPresenter
    lateinit var presenter: EditProfilePresenter
    @Inject
    lateinit var presenterProvider: Provider<EditProfilePresenter>

    /**
     * Created in setupScreenViews. The phone text listener dereferences it with !!, so the watcher
     * must be built before that listener is added.
     */
    private var watcher: DateInputMask? = null

    private val binding by viewBinding(FragmentRegistrationBinding::bind)

    override val layoutId: Int
        get() = R.layout.fragment_registration
    val contentId: Int
        get() = R.id.content

    /**
     * The touch listener on the birth date field never calls performClick, which is what this lint
     * suppression covers.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupScreenViews() {
        binding.toolbar.setOnClickListener {
            router.exit()
        }
        binding.saveButton.text = getString(R.string.save)
        binding.saveButton.setOnClickListener {
            presenter.save()
        }
        // The phone is shown but cannot be edited here; the field is disabled just below.
        ViewUtils.gone(binding.regNumberNotFoundMessage)
        ViewUtils.visible(binding.regPhoneInputLayout)
        binding.profilePhoneNumberInput.isEnabled = false
        // Builds a terminated mask from the locale's phone slots. Blocking input when the mask is
        // full stops characters past the last slot.
        watcher = DateInputMaskImpl(MaskBuilder.createTerminated(AppLocaleProvider.phoneSlots()).also {
            it.setForbidInputWhenFilled(true)
        })
        // The mask is bound to the field before the listener below is added, so the listener can
        // read a mask that is already installed.
        watcher!!.installOn(binding.profilePhoneNumberInput)
        binding.profilePhoneNumberInput.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The field is disabled, so this runs mainly when showProfile sets the text. It takes
            // the mask's unformatted text and strips every non-digit. For example, "+1 (234) 56"
            // becomes "123456" before it reaches the presenter.
            override fun afterTextChanged(s: Editable?) {
                presenter.setPhone(
                    watcher!!.mask.toUnformattedString().replace(Regex("[^0-9]"), "")
                )
            }
        })
        binding.regNameInput.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(text: Editable?) {
                presenter.setFirstName(text.toString())
            }
        })
        binding.regEmailInput.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(text: Editable?) {
                presenter.setEmail(text.toString())
            }
        })
        // The chosen gender comes back through the fragment result listener that
        // registerGenderDialogListener sets up on this same childFragmentManager.
        binding.regGenderInput.setOnClickListener {
            SelectGenderDialog
                .newInstance()
                .show(childFragmentManager, "ru.goulash.sytyikorol.SelectGenderDialog")
        }
        // Acting only on ACTION_UP makes one tap open one picker. Returning false leaves the event
        // to the field's own handling.
        binding.regBirthDateInput.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                KeyboardUtils.hideKeyboard(requireActivity())
                lockDateFieldAndSubmit()
            }
            false
        }
        binding.logout.setOnClickListener {
            presenter.logout()
        }
        // Listening to switches
        binding.newsletterSwitch.setOnCheckedChangeListener { _, isChecked ->
            presenter.setNewsletter(isChecked)
        }
        binding.smsNotificationsSwitch.setOnCheckedChangeListener { _, isChecked ->
            presenter.setSmsNotifications(isChecked)
        }
        // The app version is a fixed string. The SDK number is read from the running device.
        binding.appVersion.text = getString(R.string.fragment_main_tabs_version, "1.46.12")
        binding.sdkVersion.text = getString(R.string.edit_profile_sdk_version, Build.VERSION.SDK_INT.toString())
    }

    fun onBack() {
        router.exit()
    }

    fun onCancel() {
        router.exit()
    }

    /**
     * Only one hint shows at a time. With a phone, the floating hint sits on the layout; without
     * one, a plain hint sits inside the input and the layout hint is cleared.
     */
    override fun showProfile(user: UserProfile) {
        if (!user.phone.isNullOrBlank()) {
            binding.profilePhoneNumberInput.hint = null
            binding.regPhoneInputLayout.hint = getString(R.string.text_number_hint)
        }
        else {
            binding.profilePhoneNumberInput.hint = getString(R.string.number_hint)
            binding.regPhoneInputLayout.hint = null
        }
        // This formats with the default region mask, not the locale slot mask. Setting the text
        // fires the phone listener, which sends the digits back to the presenter. The same happens
        // for name and email.
        val maskFormatter: MaskFormatter = MaskBuilder(PhoneRegion.DEFAULT, true)
        maskFormatter.insertFront(user.phone)
        // unicodeWrap adds direction marks so the formatted number keeps its order inside text of
        // the opposite direction.
        binding.profilePhoneNumberInput.setText(BidiFormatter.getInstance().unicodeWrap(maskFormatter.toString()))
        binding.regNameInput.setText(user.firstName)
        binding.regEmailInput.setText(user.email)
        binding.regBirthDateInput.isEnabled = user.isBirthDateEditable
        // A null flag counts as off. The switch listeners fire only if this actually changes the
        // checked state.
        binding.newsletterSwitch.isChecked = (user.newsletter == true)
        binding.smsNotificationsSwitch.isChecked = (user.smsNotifications == true)
        binding.regGenderInput.setText(genderToString(user.gender))
    }

    /**
     * Maps gender codes to labels: 1 is male, 2 is female, and any other value, null included,
     * gets the third label. For example, 0 shows the third label.
     */
    private fun genderToString(gender: Int?) =
        when (gender) {
            1 -> getString(R.string.edit_profile_gender_male)
            2 -> getString(R.string.edit_profile_gender_female)
            else -> getString(R.string.edit_profile_gender_dosent_matter)
        }

    override fun setSaving(visible: Boolean) {
        // Shows or hides the progress overlay while a save is running.
        binding.progress.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setSaveEnabled(enabled: Boolean) {
        binding.saveButton.isEnabled = enabled
    }

    /**
     * While loading, the shimmer placeholder is shown and animated and the content group is
     * hidden. The reverse happens once loading ends.
     */
    override fun setLoading(show: Boolean) {
        binding.run {
            if (show) {
                ViewUtils.visible(shimmer.root)
                shimmer.root.startShimmer()
                ViewUtils.gone(group)
            } else {
                ViewUtils.gone(shimmer.root)
                shimmer.root.stopShimmer()
                ViewUtils.visible(group)
            }
        }
    }

    /**
     * The toolbar gets top padding for the status bar and the logout button gets padding for the
     * navigation bar.
     */
    override fun applyInsets() {
        super.applyInsets()
        binding.toolbar.applyInsetter {
            type(statusBars = true) {
                padding()
            }
        }
        binding.logout.applyInsetter {
            type(navigationBars = true) {
                padding()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The component and field injection come before super.onCreate, so the presenter provider
        // and the other lateinit fields are already set when Moxy asks providePresenter for the
        // presenter during creation.
        initComponent()
        screenComponent!!.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupScreenViews()
        registerGenderDialogListener()
    }

    private fun initComponent() {
        // Throws ClassCastException if the host activity is not a BaseActivity.
        screenComponent = (requireActivity() as BaseActivity).appComponent
    }

    override fun getComponent(): AppComponent = screenComponent!!

    @ProvidePresenter
    fun providePresenter(): EditProfilePresenter {
        return presenterProvider.get()
    }

    /**
     * Preselects the given date. DateValidatorPointBackward.now() allows only dates up to the
     * present moment. Every close path re-enables the birth date field that lockDateFieldAndSubmit
     * disabled.
     */
    override fun showDatePicker(date: Calendar) {
        val milliseconds = date.timeInMillis

        val constraints =
            CalendarConstraints.Builder()
                .setValidator(DateValidatorPointBackward.now())
                .build()

        MaterialDatePicker.Builder.datePicker()
            .setSelection(milliseconds)
            .setCalendarConstraints(constraints)
            .build().apply {
                this.addOnDismissListener {
                    binding.regBirthDateInput.isEnabled = true
                }
                this.addOnNegativeButtonClickListener {
                    binding.regBirthDateInput.isEnabled = true
                }
                this.addOnPositiveButtonClickListener {
                    // The picker returns its selection as epoch milliseconds, which are wrapped in
                    // a Date for the presenter.
                    presenter.setBirthDate(Date(it))
                    binding.regBirthDateInput.isEnabled = true
                }
                // Shown on the activity's fragment manager rather than this fragment's child
                // manager, under the tag "dpd".
                this.show(requireActivity().supportFragmentManager, "dpd");
            }
    }

    override fun showBirthDate(date: String) {
        binding.regBirthDateInput.setText(date)
    }

    /**
     * Tying the listener to viewLifecycleOwner removes it when the view is destroyed. If the
     * result key is missing, getInt returns 0, which genderToString shows as the third label.
     */
    private fun registerGenderDialogListener() {
        childFragmentManager.setFragmentResultListener(
            "ru.goulash.sytyikorol.SelectGenderDialog.request_key",
            viewLifecycleOwner
        ) { _, bundle ->
            val gender = bundle.getInt("ru.goulash.sytyikorol.SelectGenderDialog.result_key")
            // The presenter's value and the field's text are both updated from the same result.
            presenter.setGender(gender)
            binding.regGenderInput.setText(genderToString(gender))
        }
    }

    // Locks the birth date field until the picker is closed
    private fun lockDateFieldAndSubmit() {
        // Disabling blocks repeat taps from opening a second picker. Every picker close path below
        // re-enables the field, even when showProfile disabled it.
        binding.regBirthDateInput.isEnabled = false
        presenter.showDatePicker()
    }

    /**
     * A null error clears any message shown earlier.
     */
    override fun setPhoneValid(isValid: Boolean) {
        binding.regPhoneInputLayout.error = if (isValid) null else getString(R.string.error_incorrect_phone)
    }


    override fun showFailure() = showError()

    override fun onProfileSaved() = showMessage(getString(R.string.profile_saved))

    /**
     * newRootScreen replaces the whole back stack, so pressing back after logout cannot return to
     * this screen.
     */
    override fun onLoggedOut() {
        router.newRootScreen(AppScreens.mainScreen())
    }

    companion object
}
