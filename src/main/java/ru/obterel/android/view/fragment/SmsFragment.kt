/*
 * Runs the screen where a phone login is confirmed with a four-character code, as a Moxy view
 * backed by SmsCodePresenter. newInstance packs the phone, a flag and the auth type into the
 * fragment arguments. After dependency injection in onCreate, createPresenter unpacks them into
 * presenter.initialize. The overridden SmsView methods reshape the layout for each auth type, run
 * the repeat countdown and show code errors. The four single-character fields wired in
 * onViewCreated move focus forward and back, and hand the joined code to presenter.verifyCode once
 * none of them is blank.
 */
package ru.obterel.android.view.fragment

import injection.SmsComponent
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.setFragmentResult
import formatter.SpannableTextFormatter
import validation.ValidationRules
import extensions.hide
import extensions.show
import javax.inject.Inject
import javax.inject.Provider
import kh.SmsView
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import dev.chrisbanes.insetter.applyInsetter
import ru.cloudpayments.sdk.util.hideKeyboard
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentSmsCodeBinding
import ru.obterel.android.presenter.SmsCodePresenter
import navigation.Router
import base.BaseFragment
import base.viewBinding
import vg.AuthType

class SmsFragment : BaseFragment(), SmsView {

	/**
	 * Source of presenter instances, read only in createPresenter, so it must be injected before
	 * Moxy asks for the presenter.
	 */
	@Inject
	lateinit var presenterProvider: Provider<SmsCodePresenter>

	/**
	 * Filled by Moxy with the instance returned from createPresenter; used for requestCode and
	 * verifyCode.
	 */
	@InjectPresenter
	lateinit var presenter: SmsCodePresenter

	/**
	 * Простая фабрика фрагмента
	 */
	companion object {
		/**
		 * The argument keys written here must match those read in createPresenter. A null phone is
		 * stored as null, and isCall is stored under the SMS key.
		 */
		fun newInstance(
			phone: String?,
			isCall: Boolean,
			type: Int
		): SmsFragment {
			val bundle = Bundle()
			bundle.putString("ru.goulash.sytyikorol.PHONE", phone)
			bundle.putBoolean("ru.goulash.sytyikorol.SMS", isCall)
			bundle.putInt("ru.goulash.sytyikorol.TYPE", type)
			val fragment = SmsFragment()
			fragment.arguments = bundle
			return fragment
		}
	}

	@Inject
	lateinit var navigator: Router

	/**
	 * Used by the back button, which calls exit on it.
	 */
	@Inject
	lateinit var router: Router

	/**
	 * The binding delegate below uses FragmentSmsCodeBinding::bind, so this layout must be the one
	 * that binding class was generated from.
	 */
	override val layoutId: Int = R.layout.fragment_sms_code

	/**
	 * The insetter type() flags are positional (ime, navigationBars, statusBars).
	 */
	private fun applyWindowInsets() {
		binding.imgHeader.applyInsetter {
			// The header takes status bar padding.
			type(false, false, true) { padding() }
		}
		binding.scrollView.applyInsetter {
			// The scroll view takes IME and navigation bar padding, so the code fields can stay
			// above the keyboard.
			type(true, true) { padding() }
		}
	}

	/**
	 * Formats the raw phone through the phone slot mask, then configures the labels and icons for
	 * the given auth type. Call, SMS and WhatsAppSms show the code fields; the last two branches
	 * hide them.
	 */
	override fun showAuthScreen(phone: String, authType: AuthType) {
		val phoneMask = SpannableTextFormatter.create(ValidationRules.phoneSlots())
		phoneMask.insert(phone)

		when (authType) {
			AuthType.Call -> {
				binding.codeLayout.show()
				binding.imgCall.show()

				val phoneFormatted = phoneMask.toString()
				binding.smsCodeLabel.text = buildRegistrationText(authType, phoneFormatted)
				binding.repeat.text = getString(R.string.call_repeat)
				binding.smsCodeErrorLabel.text = getString(R.string.wrong_registration_text_code_word)
				binding.smsCodeBoldLabel.text = getString(R.string.registration_text_code_word)
				binding.smsCodeBoldLabel.show()
			}
			AuthType.SMS -> {
				binding.codeLayout.show()
				val phoneFormatted = phoneMask.toString()
				binding.smsCodeLabel.text = buildRegistrationText(authType, phoneFormatted)
				binding.repeat.text = getString(R.string.sms_repeat)
				binding.smsCodeErrorLabel.text = getString(R.string.call_error_text)
				binding.smsCodeBoldLabel.text = getString(R.string.whatsapp_sms_enter_code)
				binding.imgCall.hide()
				binding.smsCodeBoldLabel.show()
			}
			AuthType.WhatsAppSms -> {
				binding.codeLayout.show()
				val phoneFormatted = phoneMask.toString()
				binding.smsCodeLabel.text = buildWhatsAppSmsText(authType, phoneFormatted)
				binding.smsCodeErrorLabel.text = getString(R.string.call_error_text)
				binding.smsCodeBoldLabel.text = getString(R.string.whatsapp_sms_enter_code)
				binding.smsCodeBoldLabel.show()
				binding.imgCall.hide()
				binding.repeat.text = getString(R.string.sms_repeat)
			}
			// The code entry fields are hidden and the repeat button gets its own text and start
			// icon. imgCall only gets a new image here; its visibility is not touched.
			AuthType.WhatsApp -> {
				binding.codeLayout.hide()
				binding.smsCodeBoldLabel.hide()
				binding.imgCall.setImageResource(R.drawable.vector_login_whatsapp)
				binding.imgTitle.hide()
				binding.smsCodeLabel.setText(R.string.sms_text_socket_whatsapp)
				binding.repeat.text = getString(R.string.sms_repeat_socket_whatsapp)
				binding.repeat.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_whatsapp_l, 0, 0, 0)
			}
			else -> {
				// Handles every AuthType not matched above in the same way as the branch before
				// it, with its own image, text and icon.
				binding.codeLayout.hide()
				binding.smsCodeBoldLabel.hide()
				binding.imgCall.setImageResource(R.drawable.vector_login_telegram)
				binding.imgTitle.hide()
				binding.smsCodeLabel.setText(R.string.sms_text_socket)
				binding.repeat.text = getString(R.string.sms_repeat_socket)
				binding.repeat.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_telegram_l, 0, 0, 0)
			}
		}
	}

	/**
	 * Only appUrl is parsed and opened; webUrl is not read.
	 */
	override fun openUrl(appUrl: String?, webUrl: String?) {
		openUri(Uri.parse(appUrl))
	}

	/**
	 * Проверяет, что активити может обработать ссылку
	 * и выполняет переход по ней
	 * @param uri - ссылка, по которой нужно выполнить переход
	 */
	private fun openUri(uri: Uri) {
		// Checks that at least one activity resolves ACTION_VIEW for the uri before starting it.
		// If none does, the user gets an error through showError instead of a crash from
		// startActivity.
		val intent = Intent(Intent.ACTION_VIEW, uri)
		val packageManager = requireActivity().packageManager
		val activities = packageManager.queryIntentActivities(intent, 0)
		val isIntentSafe = activities.isNotEmpty()
		if (isIntentSafe) {
			startActivity(intent)
		} else {
			showError(ActivityNotFoundException(getString(R.string.error_application_not_install_sms_fragment)))
		}
	}

	/**
	 * Сбрасывает уведомления и передаёт презентеру аргументы фрагмента
	 */
	@ProvidePresenter
	fun createPresenter(): SmsCodePresenter {
		// Clears every notification of the app when the presenter is created.
		NotificationManagerCompat.from(requireContext()).cancelAll()
		val presenter = presenterProvider.get()
		val args = arguments
		if (args != null) {
			// The stored int is used as an ordinal into AuthType; when the key is absent it falls
			// back to the SMS ordinal. For example, a stored 0 selects the first declared
			// constant.
			val type = enumValues<AuthType>()[args.getInt("ru.goulash.sytyikorol.TYPE", AuthType.SMS.ordinal)]
			presenter.initialize(
				args.getString("ru.goulash.sytyikorol.PHONE", null),
				args.getBoolean("ru.goulash.sytyikorol.SMS", false),
				type
			)
		}
		return presenter
	}

	override fun setProgressVisible(visible: Boolean) {
		binding.layoutProgress.root.visibility = if (visible) View.VISIBLE else View.GONE
	}

	/**
	 * On error, tints all four fields red, swaps the bold hint for the error label, hides the
	 * keyboard and plays the swinging animation on the code row. With false, the tint and labels
	 * go back to the normal state.
	 */
	override fun showCodeError(show: Boolean) {
		if (show) {
			requireActivity().hideKeyboard()
			binding.editCode1.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.color_red_30)
			binding.editCode2.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.color_red_30)
			binding.editCode3.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.color_red_30)
			binding.editCode4.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.color_red_30)
			binding.smsCodeErrorLabel.show()
			binding.smsCodeBoldLabel.hide()
			// The listener attached to the animation reacts to none of its events.
			val animSlide = AnimationUtils.loadAnimation(context, R.anim.swinging)
			val animationListener: Animation.AnimationListener = object : Animation.AnimationListener {
				override fun onAnimationStart(animation: Animation) {}
				override fun onAnimationEnd(animation: Animation) {}
				override fun onAnimationRepeat(animation: Animation) {}
			}
			animSlide.setAnimationListener(animationListener)
			binding.codeLayout.startAnimation(animSlide)
		} else {
			binding.editCode1.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.mono_200)
			binding.editCode2.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.mono_200)
			binding.editCode3.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.mono_200)
			binding.editCode4.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.mono_200)
			binding.smsCodeErrorLabel.hide()
			binding.smsCodeBoldLabel.show()
		}
	}

	/**
	 * Injection runs before super.onCreate so that presenterProvider is set before the presenter
	 * can be created; otherwise the lateinit read in createPresenter would throw.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		getComponent(SmsComponent::class.java).inject(this)
		super.onCreate(savedInstanceState)
	}

	/**
	 * Bound to the fragment view, so it is usable only between onViewCreated and view destruction.
	 */
	private val binding: FragmentSmsCodeBinding by viewBinding(FragmentSmsCodeBinding::bind)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

		super.onViewCreated(view, savedInstanceState)
		applyWindowInsets()

		binding.btnBack.visibility = View.VISIBLE

		binding.btnBack.setOnClickListener {
			router.exit()
		}

		// Focus starts in the first field. Each watcher moves focus on once its field holds a
		// non-blank character, then attempts submission.
		binding.editCode1.requestFocus()
		binding.editCode1.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(text: Editable?) {
				// A cleared field has trimmed length 0 and keeps focus. This lets the backspace
				// handlers below clear the previous field without bouncing focus forward.
				if (text == null || TextUtils.getTrimmedLength(text) != 0) {
					binding.editCode2.requestFocus()
				}
				submitCodeIfComplete()
			}
		})

		binding.editCode2.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(text: Editable?) {
				if (text == null || TextUtils.getTrimmedLength(text) != 0) {
					binding.editCode3.requestFocus()
				}
				submitCodeIfComplete()
			}
		})

		binding.editCode3.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(text: Editable?) {
				if (text == null || TextUtils.getTrimmedLength(text) != 0) {
					binding.editCode4.requestFocus()
				}
				submitCodeIfComplete()
			}
		})

		binding.editCode4.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(s: Editable?) {
				submitCodeIfComplete()
			}
		})

		// Backspace in an empty field clears the previous field and focuses it. Only ACTION_DOWN
		// acts, because a key press also delivers ACTION_UP and would step back twice.
		binding.editCode2.setOnKeyListener { _, keyCode, keyEvent ->
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				val text = binding.editCode2.text
				if (text == null || text.isBlank()) {
					// Clearing editCode1 fires its watcher, which keeps focus and returns early
					// from submitCodeIfComplete because a field is now blank.
					if (keyEvent.action == KeyEvent.ACTION_DOWN) {
						binding.editCode1.text?.clear()
						binding.editCode1.requestFocus()
					}
				}
			}
			// Returning false leaves the key to the EditText's normal handling.
			false
		}

		binding.editCode3.setOnKeyListener { _, keyCode, keyEvent ->
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				val text = binding.editCode3.text
				if (text == null || text.isBlank()) {
					if (keyEvent.action == KeyEvent.ACTION_DOWN) {
						binding.editCode2.text?.clear()
						binding.editCode2.requestFocus()
					}
				}
			}
			false
		}

		binding.editCode4.setOnKeyListener { _, keyCode, keyEvent ->
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				val text = binding.editCode4.text
				if (text == null || text.isBlank()) {
					if (keyEvent.action == KeyEvent.ACTION_DOWN) {
						binding.editCode3.text?.clear()
						binding.editCode3.requestFocus()
					}
				}
			}
			false
		}
		// Hides the call image container whenever the keyboard (IME) inset has a bottom greater
		// than 0.
		ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets: WindowInsetsCompat ->
			val isKeyboardShown = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom > 0
			binding.imgCallContainer.visibility = if (isKeyboardShown) View.GONE else View.VISIBLE
			// The insets are returned unchanged, so child views, including those padded in
			// applyWindowInsets, still receive them.
			insets
		}
	}

	override fun sendResult(isSkipped: Boolean, loginType: AuthType) {
		println("sendFlowResult")
		// Delivers an empty Bundle to the FragmentResult listener registered under this request
		// key.
		setFragmentResult("ru.goulash.sytyikorol.SmsFragment.REQUEST_KEY", Bundle())
	}

	override fun showLoading() {}

	/**
	 * A value of 0 or below turns the countdown into a clickable repeat button that calls
	 * presenter.requestCode.
	 */
	override fun showRepeatTimer(timerValue: Int, authType: AuthType) {
		if (timerValue <= 0) {
			binding.repeat.setOnClickListener {
				presenter.requestCode()
			}
			binding.repeat.show()
			binding.repeatTimer.hide()
		} else {
			// While counting, the click listener is removed so requestCode cannot fire before the
			// timer ends. For example, 30 with Call fills timer_update_call with "30".
			binding.repeat.setOnClickListener(null)
			binding.repeat.hide()
			binding.repeatTimer.show()
			// For auth types other than Call, SMS and WhatsAppSms, the timer label keeps whatever
			// text it had.
			when (authType) {
				AuthType.Call -> {
					binding.repeatTimer.text = getString(R.string.timer_update_call, timerValue.toString())
				}
				AuthType.SMS, AuthType.WhatsAppSms -> {
					binding.repeatTimer.text =
						getString(R.string.timer_update_whatsapp_sms, timerValue.toString())
				}
				else -> {

				}
			}
		}
	}

	/**
	 * Called after every edit in any field.
	 */
	private fun submitCodeIfComplete() {
		// Any edit hides the error label again; the red tints from showCodeError stay until
		// showCodeError(false).
		binding.smsCodeErrorLabel.hide()
		binding.smsCodeBoldLabel.show()
		setProgressVisible(false)
		// Submission waits until all four fields are non-blank.
		val hasEmptyDigits = binding.editCode1.text.toString().isBlank() ||
				binding.editCode2.text.toString().isBlank() ||
				binding.editCode3.text.toString().isBlank() ||
				binding.editCode4.text.toString().isBlank()
		if (hasEmptyDigits) {
			return
		}
		showLoading()
		// Each field is trimmed before joining, so "1", " 2", "3", "4" gives "1234".
		val code = binding.editCode1.text.toString().trim() +
				binding.editCode2.text.toString().trim() +
				binding.editCode3.text.toString().trim() +
				binding.editCode4.text.toString().trim()
		presenter.verifyCode(code)
	}

	/**
	 * Call uses the call text and every other type the SMS text, each formatted with the masked
	 * phone.
	 */
	private fun buildRegistrationText(type: AuthType, phone: String): SpannableStringBuilder {
		val builder = SpannableStringBuilder()
		val text = when (type) {
			AuthType.Call -> getString(R.string.call_text, phone)
			else -> getString(R.string.sms_registration_text, phone)
		}
		builder.append(text)

		// The highlight starts at the first '+' in the formatted text and covers as many
		// characters as the phone string. For example, a '+' at index 12 with an 18-character
		// phone styles indices 12 to 29.
		var startMark = -1
		val length = text.length
		for (index in 0 until length) {
			if (text[index] == '+') {
				startMark = index
				break
			}
		}

		val typeface = ResourcesCompat.getFont(requireContext(), R.font.raleway_bold)
		val span = TypefaceSpan(typeface!!)
		// Both spans share the same range: a bold font for the phone and the mono_900 colour.
		builder.setSpan(span, startMark, startMark + phone.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

		builder.setSpan(
			ForegroundColorSpan(
				ContextCompat.getColor(
					requireContext(),
					R.color.mono_900
				)
			),
			startMark,
			startMark + phone.length,
			Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		)
		return builder
	}

	/**
	 * Locates the phone the same way as buildRegistrationText, but marks it with a bold StyleSpan
	 * instead of a loaded font.
	 */
	private fun buildWhatsAppSmsText(type: AuthType, phone: String): SpannableStringBuilder {
		val builder = SpannableStringBuilder()
		val text = getString(R.string.whatsapp_sms_text, phone)
		builder.append(text)
		var startMark = -1
		val length = text.length
		for (index in 0 until length) {
			if (text[index] == '+') {
				startMark = index
				break
			}
		}

		builder.setSpan(StyleSpan(Typeface.BOLD), startMark, startMark + phone.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

		builder.setSpan(
			ForegroundColorSpan(
				ContextCompat.getColor(
					requireContext(),
					R.color.mono_900
				)
			),
			startMark,
			startMark + phone.length,
			Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		)
		return builder
	}
}
