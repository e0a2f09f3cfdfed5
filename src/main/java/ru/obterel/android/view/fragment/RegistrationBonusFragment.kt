/*
 * onCreate builds and injects the Dagger component before Moxy asks providePresenter for the
 * presenter. onViewCreated then wires insets, text watchers and click listeners that push input
 * and taps into the presenter. The presenter answers through the RegistrationBonusView methods to
 * prefill fields, show errors, open the birthday picker, set the date, toggle loading and send the
 * result. Picking a birthday is a round trip: a tap on the field goes to the presenter, which
 * calls showDatePicker, and the chosen date returns through setBirthDate. The watchers reach the
 * presenter through this fragment's public field.
 */
package ru.obterel.android.view.fragment

import di.DaggerRegistrationBonusComponent
import di.RegistrationBonusComponent
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.widget.DatePicker
import androidx.core.widget.doAfterTextChanged
import bg.FragmentModule
import com.google.android.material.bottomsheet.BottomSheetDialog
import spans.TextColorClickableSpan
import eh.RegistrationField
import formatting.TextFormatter
import formatting.SpannableTextFormatter
import util.KeyboardUtils
import colors.InputTemplate
import kh.RegistrationBonusView
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.AppScreens
import model.UserInfo
import dev.chrisbanes.insetter.applyInsetter
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.RegistrationBonusPresenter
import ru.obterel.android.view.component.design_system.GoulashButton
import com.github.terrakok.cicerone.NavigatorHolder
import navigation.Router
import base.BaseFragment
import base.FlowScreen
import base.viewBinding
import vg.InfoPageType
import ru.obterel.android.databinding.FragmentBonusRegistrationBinding
import provider.ComponentProvider
import javax.inject.Inject
import javax.inject.Provider
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Registration screen for the bonus card. It builds its own component, fills in known user data
 * and passes input and taps to the presenter.
 */
class RegistrationBonusFragment : BaseFragment(), RegistrationBonusView, ComponentProvider<RegistrationBonusComponent>, FlowScreen {
    private val binding by viewBinding(FragmentBonusRegistrationBinding::bind)
    private var fragmentComponent: RegistrationBonusComponent? = null
    /**
     * Non-null only after initComponent has run in onCreate. An earlier call throws a
     * NullPointerException.
     */
    override fun getComponent(): RegistrationBonusComponent = fragmentComponent!!
    @Inject
    override lateinit var router: Router
    @Inject
    override lateinit var holder: NavigatorHolder

    /**
     * Moxy fills this field with the instance returned by providePresenter.
     */
    @InjectPresenter
    lateinit var presenter: RegistrationBonusPresenter

    @Inject
    lateinit var presenterProvider: Provider<RegistrationBonusPresenter>

    companion object {
        fun createInstance() = RegistrationBonusFragment()
    }

    override val layoutId = R.layout.fragment_bonus_registration
    override val containerId = R.id.content_view

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate because providePresenter builds the presenter from
        // the injected provider, which must be set before any presenter lookup.
        initComponent()
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            // The root container is padded for the navigation bars and the toolbar for the status
            // bar.
            parentContainer.applyInsetter(ContentInsetsSetup)
            toolbar.applyInsetter(ToolbarInsetsSetup)
            // A tap anywhere on the toolbar leaves the screen through the router.
            toolbar.setOnClickListener {
                router.exit()
            }
            regNameInput.addTextChangedListener(NameTextWatcher(binding, this@RegistrationBonusFragment))
            // Resource 0 means no drawable, so an error shows its text without the trailing error
            // icon.
            regNameLayout.setErrorIconDrawable(0)
            regEmailInput.addTextChangedListener(EmailTextWatcher(binding, this@RegistrationBonusFragment))
            regEmailLayout.setErrorIconDrawable(0)
            // Unlike name and email, the phone field's error is not cleared on edit. Each change
            // is only forwarded as text.
            regPhoneInput.doAfterTextChanged { presenter.setPhone(it.toString()) }
            // Acts only on ACTION_UP, so one tap asks once instead of on both down and up.
            // Returning false lets the field still handle the touch itself.
            regBirthdayInput.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    KeyboardUtils.hideKeyboard(
                        requireActivity()
                    )
                    // The dialog is not opened here. The presenter is asked and calls back
                    // showDatePicker.
                    notifyInputDone()
                }
                false
            }
            regBirthdayLayout.setErrorIconDrawable(0)
            regButton.setOnClickListener {
                presenter.submit()
            }
        }
    }
    @ProvidePresenter
    fun providePresenter(): RegistrationBonusPresenter {
        return presenterProvider.get()
    }
    /**
     * A null or empty email, phone or name leaves its field untouched. Any non-null birthday is
     * applied.
     */
    override fun fillUserData(userInfo: UserInfo) {
        with(binding) {
            userInfo.email?.let {
                if (it.isNotEmpty()) {
                    binding.regEmailInput.setText(userInfo.email)
                }
            }
            userInfo.phone?.let {
                if (it.isNotEmpty()) {
                    // The raw phone is appended into a formatter built on InputTemplate.Phone, and
                    // its string form is what the field shows.
                    val mask: TextFormatter = SpannableTextFormatter(InputTemplate.Phone, true)
                    mask.append(userInfo.phone)
                    binding.regPhoneInput.setText(mask.toString())
                    // A known phone is locked by disabling its layout.
                    binding.regPhoneLayout.isEnabled = false
                }
            }
            userInfo.name?.let {
                if (it.isNotEmpty()) {
                    binding.regNameInput.setText(userInfo.name)
                }
            }
            userInfo.birthday?.let {
                setBirthday(it)
                binding.regBirthdayLayout.isEnabled = false
            }
        }
    }

    /**
     * Field titles are joined with ", ", for example Name and Email give "<name title>, <email
     * title>", which goes into the missing-fields message. Each listed field then also gets its
     * own "required" error.
     */
    override fun showValidationErrors(errors: List<RegistrationField>) {
        val errorMessage = errors.joinToString(", ") { getString(it.titleRes) }
        showError(getString(R.string.bonus_registration_missing_fields, errorMessage))
        errors.forEach { error ->
            when (error) {
                is RegistrationField.Name -> binding.regNameLayout.error = getString(R.string.required)
                is RegistrationField.Email -> binding.regEmailLayout.error = getString(R.string.required)
                is RegistrationField.Phone -> binding.regPhoneLayout.error = getString(R.string.required)
                is RegistrationField.BirthDate -> binding.regBirthdayLayout.error = getString(R.string.required)
            }
        }
    }


    override fun showEmailError() {
        // Enables the error state without setting any text. The next edit turns it off again
        // through EmailTextWatcher.
        binding.regEmailLayout.isErrorEnabled = true
    }

    override fun showDatePicker(defaultDate: Date?) {
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(R.layout.component_birthday_picker)
        // One Calendar serves as the upper bound, which is now, so future days cannot be picked.
        // After set, it also holds the chosen date.
        val calendar = Calendar.getInstance()
        with(dialog) {
            val datePicker = findViewById<DatePicker>(R.id.birthday_date_picker)
            datePicker?.maxDate = calendar.timeInMillis
            val saveBtn = findViewById<GoulashButton>(R.id.birthday_save_button)
            saveBtn?.setOnClickListener {
                // Months are zero-based in both DatePicker and Calendar, so the value passes
                // straight through. calendar.set keeps the time of day taken from getInstance.
                val (day, month, year) = arrayOf(datePicker!!.dayOfMonth, datePicker.month, datePicker.year)
                calendar.set(year, month, day)
                // The date goes to the presenter, not directly into the field.
                presenter.setBirthDate(calendar.time)
                dismiss()
            }
            show()
        }
    }

    private fun notifyInputDone() {
        presenter.showDatePicker()
    }

    override fun setBirthday(date: Date) {
        with(binding) {
            // Day.month.year with zero padding. For example, 5 March 1990 becomes 05.03.1990.
            val format: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale("ru"))
            regBirthdayLayout.isErrorEnabled = false
            // Once a date is set, the birthday layout is disabled so it cannot be edited again.
            regBirthdayLayout.isEnabled = false
            regBirthdayInput.setText(format.format(date))
        }
    }

    override fun setLinkedTitle(title: String, linkIndex: Int) {
        binding.regLoyaltyText.setText(buildLinkedText(title, linkIndex))
        // LinkMovementMethod routes taps on the text to the spans' onClick handlers.
        binding.regLoyaltyText.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Builds "<loyalty_1> <loyalty_2> <reg_personal> <linkText>", where the second and fourth parts are
     * links. Each span runs from the length before its append to the length after it. For example,
     * a 10-character prefix plus a space gives a start of 11.
     */
    private fun buildLinkedText(linkText: String, linkIndex: Int) = SpannableStringBuilder().apply {
        val linkedText = this
        append(getString(R.string.registration_loyalty_1))
            .append(" ")
        // Captured after the prefix and its trailing space, so the first link covers exactly
        // registration_loyalty_2.
        var startIndex = linkedText.length
        linkedText.append(getString(R.string.registration_loyalty_2))
        // The first link opens the bonus program info screen. With SPAN_INCLUSIVE_EXCLUSIVE, text
        // inserted at the span's start joins the link, but text at its end does not.
        linkedText.setSpan(object : TextColorClickableSpan() {
            override fun onClick(widget: View) {
                router.navigateTo(AppScreens.bonusProgramInfo())
            }
        }, startIndex, linkedText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        append(" ")
            .append(getString(R.string.bonus_registration_reg_personal))
            .append(" ")
        // Taken after the second space, so the second link spans only linkText and opens the bonus
        // card page.
        startIndex = linkedText.length
        linkedText.append(linkText)
        linkedText.setSpan(object : TextColorClickableSpan() {
            override fun onClick(widget: View) {
                router.navigateTo(AppScreens.bonusCard(InfoPageType.BONUS_CARD))
            }
        }, startIndex, linkedText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    override fun sendResult() {
        // Posts an empty payload under the registration request key through the parent component's
        // router, and any listener registered for that key receives it.
        parentComponent().router().sendResult("REQUEST_KEY_REGISTRATION_BONUS", "")
    }

    private fun initComponent() {
        // Combines the app-level core component with a FragmentModule that holds this fragment.
        fragmentComponent = DaggerRegistrationBonusComponent.builder()
            .coreComponent(appComponent())
            .fragmentModule(FragmentModule(this))
            .build()
        // Fills this fragment's injected fields: the presenter's provider, router and holder.
        fragmentComponent!!.inject(this)
    }

    override fun setLoading(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden progress layout takes no space.
        binding.progressLayout.root.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
