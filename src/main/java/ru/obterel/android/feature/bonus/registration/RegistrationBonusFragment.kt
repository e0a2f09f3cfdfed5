/*
 * Runs a bonus registration form that collects name, email, phone, gender and birthday. Each edit
 * is forwarded to the presenter, and the submit button calls onSubmitProfile. The presenter
 * answers through view callbacks such as showUser, showErrors, showBirthday and onProfileUpdated.
 * Gender comes back from a child dialog as a fragment result, and the birthday comes from a
 * bottom-sheet date picker. The fragment builds its own Dagger component in onCreate, ahead of the
 * base class, so that the presenter provider exists when Moxy needs it.
 */
package ru.obterel.android.feature.bonus.registration

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.DatePicker
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.core.widget.addTextChangedListener
import bonusregistration.RegistrationBonusView
import vg.InfoPageType
import colors.InputTemplate
import com.google.android.material.bottomsheet.BottomSheetDialog
import base.BaseFragment
import base.FlowScreen
import base.viewBinding
import ru.obterel.android.databinding.FragmentRegistrationBonusBinding
import dates.DateFormatter
import di.DaggerRegistrationComponentBuilder
import di.RegistrationComponentBuilder
import formatting.SpannableTextFormatter
import formatting.TextFormatter
import ui.dialogs.SelectGenderDialog
import provider.ComponentProvider
import insets.applyInsets
import javax.inject.Inject
import javax.inject.Provider
import model.User
import modules.RegistrationModule
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import com.github.terrakok.cicerone.NavigatorHolder
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.view.component.design_system.GoulashButton
import spans.TextColorClickableSpan
import java.util.Calendar
import java.util.Date

class RegistrationBonusFragment :
	BaseFragment(),
	RegistrationBonusView,
	ComponentProvider<RegistrationComponentBuilder>,
	FlowScreen {

	private val binding: FragmentRegistrationBonusBinding by viewBinding(
		FragmentRegistrationBonusBinding::bind
	)

	@Inject
	override lateinit var router: Router

	@Inject
	override lateinit var holder: NavigatorHolder

	@InjectPresenter
	lateinit var presenter: RegistrationBonusPresenter

	@Inject
	lateinit var presenterProvider: Provider<RegistrationBonusPresenter>

	@ProvidePresenter
	fun providePresenter(): RegistrationBonusPresenter = presenterProvider.get()

	/**
	 * Stays null until initComponent runs, so calling getComponent before onCreate throws.
	 */
	private var component: RegistrationComponentBuilder? = null

	override fun getComponent(): RegistrationComponentBuilder = component!!

	private fun initComponent() {
		component = DaggerRegistrationComponentBuilder.builder()
			.appComponent(appComponent())
			.registrationModule(RegistrationModule(this))
			.build()
		component!!.inject(this)
	}

	override val layoutId: Int
		get() = R.layout.fragment_registration_bonus

	override fun onCreate(savedInstanceState: Bundle?) {
		initComponent()
		super.onCreate(savedInstanceState)
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		with(binding) {
			// The bottom padding is 16 dp converted to pixels plus the navigation bar height. At
			// density 2.0 with a 48 px bar, that gives 32 + 48 = 80 px.
			parentContainer.applyInsets { v, insets ->
				v.updatePadding(
					top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
					bottom = (16 * v.resources.displayMetrics.density).toInt() +
						insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
				)
			}
			toolbar.applyInsets { v, insets ->
				v.updatePadding(
					top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
				)
			}

			toolbar.setOnClickListener { router.exit() }

			// Every change sends the whole current text, including the empty string after a field
			// is cleared.
			inputName.addTextChangedListener {
				presenter.setName(it.toString())
			}

			inputEmail.addTextChangedListener {
				presenter.setEmail(it.toString())
			}

			inputPhone.addTextChangedListener {
				presenter.setPhone(it.toString())
			}

			inputGender.setOnClickListener {
				SelectGenderDialog.newInstance()
					.show(childFragmentManager, "ru.goulash.sytyikorol.SelectGenderDialog")
			}
			// The listener is tied to viewLifecycleOwner, so it is dropped with the view and
			// registered again on each onViewCreated.
			registerGenderListener()
			inputBirthday.setOnClickListener { onBirthdayFieldClick() }

			submitButton.setOnClickListener { presenter.onSubmitProfile() }
		}
	}

	override fun showErrors(errors: List<RegistrationField>) {
		// The message lists the failing field names joined by ", ", for example "Name, Email" when
		// those two fields fail. Each listed field is then marked with an error.
		showMessage(getString(R.string.registration_bonus_errors, formatErrors(errors)))
		errors.forEach {
			when (it) {
				is RegistrationField.Birthday -> binding.inputBirthday.setError(true)
				is RegistrationField.Email -> binding.inputEmail.setError(true)
				is RegistrationField.Gender -> binding.inputGender.setError(true)
				is RegistrationField.Name -> binding.inputName.setError(true)
				is RegistrationField.Phone -> binding.inputPhone.setError(true)
			}
		}
	}

	override fun onProfileUpdated() {
		// The result is sent on the parent component's router with an empty string as its payload.
		parentComponent().router().sendResult("REQUEST_KEY_REGISTRATION_BONUS", "")
	}

	private fun formatErrors(errors: List<RegistrationField>) = errors.map { getString(it.fieldName) }
		.joinToString(", ") { it }

	override fun showUser(user: User) {
		with(binding) {
			// Only non-empty values overwrite the inputs, so a null or empty field keeps whatever
			// the user has already typed.
			if (!user.email.isNullOrEmpty()) {
				inputEmail.setText(user.email)
			}
			if (!user.phone.isNullOrEmpty()) {
				// The phone is formatted with the phone template and then locked, so a known phone
				// number cannot be edited.
				val formatter: TextFormatter = SpannableTextFormatter(InputTemplate.Phone, true)
				formatter.append(user.phone)
				inputPhone.setText(formatter.toString())
				inputPhone.isEnabled = false
			}
			if (!user.name.isNullOrEmpty()) {
				inputName.setText(user.name)
			}
			if (user.birthday != null) {
				showBirthday(user.birthday!!)
			}

			// Gender stays editable only when it is null or 0. A value of 1 or 2 locks the field.
			inputGender.isEnabled = if (user.gender != null) {
				user.gender == 0
			} else {
				true
			}
			inputGender.setText(getSexLabel(user.gender))
		}
	}

	override fun showBirthday(time: Date) {
		val text =
			DateFormatter.format(DateFormatter.DateTimeFormat.DATE_BIRTHDAY, time)
		with(binding) {
			// Setting a birthday clears the field's error and disables the field, so the picker
			// cannot be opened from it again.
			inputBirthday.setError(false)
			inputBirthday.isEnabled = false
			inputBirthday.setText(String.format(text, time))
		}
	}

	override fun showBirthdayPicker(userBirthday: Date?) {
		val dialog = BottomSheetDialog(requireContext()).apply {
			setContentView(R.layout.layout_dp_bottom_sheet)
		}
		// The same Calendar serves two purposes: it caps the picker at the current moment so
		// future dates cannot be chosen, and it later carries the chosen date.
		val birthDate = Calendar.getInstance()
		val picker = dialog.findViewById<DatePicker>(R.id.datePickerBirth)
		picker?.maxDate = birthDate.timeInMillis
		val applyBtn = dialog.findViewById<GoulashButton>(R.id.applyBtn)
		applyBtn?.setOnClickListener {
			// DatePicker and Calendar both count months from 0, so month passes straight through
			// without adjustment.
			val (dayOfMonth, month, year) = arrayOf(
				picker!!.dayOfMonth,
				picker.month,
				picker.year
			)
			// The time is set to 12:00:00, but the milliseconds from getInstance() are not cleared
			// by this call.
			birthDate.set(year, month, dayOfMonth, 12, 0, 0)
			presenter.onSetBirthday(birthDate.time)
			dialog.dismiss()
		}
		dialog.show()
	}

	override fun showEmailError() {
		binding.inputEmail.setError(true)
	}

	private fun onBirthdayFieldClick() {
		presenter.onOpenBirthday()
	}

	private fun registerGenderListener() {
		childFragmentManager.setFragmentResultListener(
			"ru.goulash.sytyikorol.SelectGenderDialog.request_key",
			viewLifecycleOwner
		) { _, bundle ->
			val sex = bundle.getInt("ru.goulash.sytyikorol.SelectGenderDialog.result_key")
			binding.inputGender.setError(false)
			binding.inputGender.setText(getSexLabel(sex))
			presenter.setGender(sex)
		}
	}

	/**
	 * The codes map as 1 = male and 2 = female. Any other value, including null and 0, gives an
	 * empty label.
	 */
	private fun getSexLabel(sex: Int?): String = when (sex) {
		1 -> getString(R.string.male)
		2 -> getString(R.string.female)
		else -> ""
	}

	override fun setRegistrationBonusAvailable(isEnabled: Boolean) {
		with(binding) {
			birthdayPromotion.isVisible = isEnabled
		}
	}

	override fun showLoading(value: Boolean) {
		with(binding) {
			progressLayout.root.isVisible = value
		}
	}

	override fun showPromotion(title: String, id: Int) {
		with(binding) {
			inputPromotion.text = buildTitleSpans(title, id)
			// The clickable spans built below respond to taps only with LinkMovementMethod
			// installed.
			inputPromotion.movementMethod = LinkMovementMethod.getInstance()
		}
	}

	override val containerId: Int = R.id.placeContainer

	companion object Factory {

		fun create(): RegistrationBonusFragment {
			return RegistrationBonusFragment()
		}
	}

	/**
	 * Builds the text "prefix link conjunction title" with two clickable spans. The link opens the
	 * bonus program info screen, and the title opens the bonus card page.
	 */
	private fun buildTitleSpans(
		title: String,
		id: Int
	): SpannableStringBuilder {
		val builder = SpannableStringBuilder()
		builder.append(getString(R.string.registration_bonus_terms_prefix))
			.append(" ")
		// Each span begins at the length recorded before its text is appended and ends at the
		// length after. For example, if the prefix is 10 characters, the link span starts at 11
		// because of the space.
		var start: Int = builder.length
		builder.append(getString(R.string.registration_bonus_terms_link))
		builder.setSpan(
			object : TextColorClickableSpan() {
				override fun onClick(view: View) {
					router.navigateTo(AppScreens.bonusProgramInfo())
				}
			},
			start,
			builder.length,
			Spannable.SPAN_INCLUSIVE_EXCLUSIVE
		)

		builder.append(" ")
			.append(getString(R.string.registration_bonus_terms_conjunction))
			.append(" ")
		// Reusing start is only valid after the separator has been appended, so the second span
		// covers the title alone.
		start = builder.length
		builder.append(title)
		builder.setSpan(
			object : TextColorClickableSpan() {
				override fun onClick(view: View) {
					router.navigateTo(AppScreens.bonusCard(InfoPageType.BONUS_CARD))
				}
			},
			start,
			builder.length,
			Spannable.SPAN_INCLUSIVE_EXCLUSIVE
		)
		return builder
	}
}
