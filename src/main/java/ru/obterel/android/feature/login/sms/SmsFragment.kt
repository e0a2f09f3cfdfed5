/*
 * Runs the login code-entry screen: the user types a code into four single-character fields, focus
 * moves forward as each is filled, and once all four hold text the trimmed characters are joined
 * and passed to the presenter's verifyCode. The presenter is built in providePresenter from the
 * arguments that newInstance stores. It then drives the view through the SmsView callbacks:
 * showAuthScreen lays out the screen for an AuthType, showRepeatTimer switches between a countdown
 * and the repeat action, showCodeError marks a wrong code, and sendResult publishes the outcome as
 * a fragment result. Dependency injection in onCreate must run before anything asks for the
 * presenter, because providePresenter reads presenterProvider.
 */
package ru.obterel.android.feature.login.sms

import analytics.AnalyticsEvent
import analytics.AnalyticsTracker
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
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
import androidx.core.os.bundleOf
import androidx.core.text.trimmedLength
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import vg.AuthType
import base.BaseDialogFragment
import ru.obterel.android.databinding.FragmentSmsCodeBinding
import injection.SmsComponent
import formatter.SpannableTextFormatter
import javax.inject.Inject
import javax.inject.Provider
import kh.SmsView
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import ru.cloudpayments.sdk.util.hideKeyboard
import ru.obterel.android.R
import ru.obterel.android.presenter.SmsCodePresenter
import validation.ValidationRules
import util.DpUtils
import dev.chrisbanes.insetter.applyInsetter
import base.viewBinding

/**
 * Acts as the SmsView for SmsCodePresenter; every view change the presenter requests arrives
 * through the overridden callbacks below.
 */
class SmsFragment : BaseDialogFragment(), SmsView {

    companion object {

        /**
         * Argument keys written by newInstance and read back in providePresenter; the two must use
         * the same keys, or the presenter gets the defaults (null phone, false, SMS).
         */
        private const val PHONE = "ru.goulash.sytyikorol.PHONE"
        private const val SHOW_NAV_BAR = "ru.goulash.sytyikorol.SMS"
        private const val TYPE = "ru.goulash.sytyikorol.TYPE"
        /**
         * Keys of the bundle sent by sendResult; they are private, so no other class can reference
         * these constants.
         */
        private const val REQUEST_KEY = "ru.goulash.sytyikorol.SmsFragment.REQUEST_KEY"
        private const val RESULT_IS_SKIPPED = "ru.goulash.sytyikorol.SmsFragment.RESULT_IS_SKIPPED"
        private const val RESULT_LOGIN_TYPE = "ru.goulash.sytyikorol.SmsFragment.RESULT_LOGIN_TYPE"

        /**
         * phone may be null and is stored as is. type must be an AuthType ordinal, because
         * providePresenter indexes AuthType.values() with it.
         */
        fun newInstance(
            phone: String?,
            showNavBar: Boolean,
            type: Int
        ): SmsFragment {
            val args = Bundle()
            args.putString(PHONE, phone)
            // Passed to the presenter as its second argument.
            args.putBoolean(SHOW_NAV_BAR, showNavBar)
            args.putInt(TYPE, type)

            val fragment = SmsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * View binding for the inflated layout; it is valid only while the fragment's view exists, so
     * all binding access below happens from onViewCreated onward or in presenter callbacks.
     */
    private val binding by viewBinding(FragmentSmsCodeBinding::bind)

    /**
     * Filled by inject in onCreate and read only in providePresenter to obtain a fresh presenter.
     */
    @Inject
    lateinit var presenterProvider: Provider<SmsCodePresenter>

    /**
     * Set by the presenter framework using the instance that providePresenter returns.
     */
    @InjectPresenter
    lateinit var presenter: SmsCodePresenter

    @Inject
    lateinit var navigator: Router

    override val layoutId: Int = R.layout.fragment_sms_code

    /**
     * Used by onChangeNumberClick to leave this screen.
     */
    @Inject
    lateinit var router: Router

    /**
     * Toggles only the root of the included progress layout; the code fields stay as they are.
     */
    override fun setProgressVisible(isVisible: Boolean) {
        binding.layoutProgress.root.isVisible = isVisible
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so presenterProvider and router are already set
        // when the base class's creation logic runs.
        getComponent(SmsComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupInsets()

        // Forced visible here; the WhatsApp and fallback branches of showAuthScreen later change
        // only its text.
        binding.btnChangeNumber.isVisible = true
        binding.btnChangeNumber.setOnClickListener { onChangeNumberClick() }
        binding.editCode1.requestFocus()

        // Each watcher moves focus forward when its field gains non-blank text and then calls
        // submitIfComplete. That call runs on every edit, deletions included, so any edit also
        // clears the error state.
        binding.editCode1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Example: typing "5" gives trimmedLength 1, so focus jumps to editCode2. Clearing
                // the field gives 0, so focus stays. A null s compares as null != 0, which is
                // true, so focus also moves.
                if (s?.trimmedLength() != 0) {
                    binding.editCode2.requestFocus()
                }
                submitIfComplete()
            }
        })

        binding.editCode2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Same as the first field, but focus moves on to editCode3.
            override fun afterTextChanged(s: Editable?) {
                if (s?.trimmedLength() != 0) {
                    binding.editCode3.requestFocus()
                }
                submitIfComplete()
            }
        })

        binding.editCode3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Same again, with focus moving to the last field.
            override fun afterTextChanged(s: Editable?) {
                if (s?.trimmedLength() != 0) {
                    binding.editCode4.requestFocus()
                }
                submitIfComplete()
            }
        })

        binding.editCode4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // The last field has nowhere to advance to, so it only checks for completion.
            override fun afterTextChanged(s: Editable?) {
                submitIfComplete()
            }
        })

        // Backspace in an empty field clears the previous field and moves focus to it
        binding.editCode2.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Acts only on ACTION_DOWN, so one backspace press clears the previous field once
                // rather than on both key down and key up.
                if (binding.editCode2.text.isNullOrBlank()
                    && event.action == KeyEvent.ACTION_DOWN
                ) {
                    binding.editCode1.text?.clear()
                    binding.editCode1.requestFocus()
                }
            }
            // Returning false leaves the key unconsumed, so the field still performs its own
            // delete.
            return@setOnKeyListener false
        }

        binding.editCode3.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Same backspace rule, stepping back from the third field to the second.
                if (binding.editCode3.text.isNullOrBlank()
                    && event.action == KeyEvent.ACTION_DOWN
                ) {
                    binding.editCode2.text?.clear()
                    binding.editCode2.requestFocus()
                }
            }
            return@setOnKeyListener false
        }

        binding.editCode4.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Same rule, stepping back from the fourth field to the third.
                if (binding.editCode4.text.isNullOrBlank()
                    && event.action == KeyEvent.ACTION_DOWN
                ) {
                    binding.editCode3.text?.clear()
                    binding.editCode3.requestFocus()
                }
            }
            return@setOnKeyListener false
        }

        // Keyboard visibility is read from each insets pass in onApplyWindowInsets.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ::onApplyWindowInsets)
    }

    /**
     * Always resets the error look first, then submits only when all four fields are non-blank.
     * The code is the four trimmed values concatenated in field order; for example "1", "2", "3",
     * "4" gives "1234". Because watchers call this on every edit, a complete code is resent
     * whenever any field changes while all four are filled.
     */
    private fun submitIfComplete() {

        DpUtils.hide(binding.smsCodeErrorLabel)

        DpUtils.show(binding.smsCodeBoldLabel)
        // Restores the primary tint on all four fields and resets the labels to their normal
        // state.
        showCodeError(false)

        if (binding.editCode1.text.toString().isNotBlank()
            && binding.editCode2.text.toString().isNotBlank()
            && binding.editCode3.text.toString().isNotBlank()
            && binding.editCode4.text.toString().isNotBlank()
        ) {
            showLoading()
            // The fields hold one character each, so the joined string is normally four characters
            // long.
            presenter.verifyCode(
                binding.editCode1.text.toString().trim()
                    .plus(binding.editCode2.text.toString().trim())
                    .plus(binding.editCode3.text.toString().trim())
                    .plus(binding.editCode4.text.toString().trim())
            )
        }
    }

    // Hides the call image while the keyboard is shown
    private fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The keyboard counts as shown whenever the IME inset has a non-zero bottom.
        val isKeyboardVisible = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom > 0
        binding.imgCallContainer.isVisible = isKeyboardVisible.not()
        // The insets are returned unchanged, so this listener only observes them.
        return insets
    }

    /**
     * Publishes under REQUEST_KEY. The AuthType is stored in the bundle through bundleOf, which
     * places enum values as Serializable.
     */
    override fun sendResult(isSkipped: Boolean, loginType: AuthType) {
        setFragmentResult(
            REQUEST_KEY, bundleOf(
                RESULT_IS_SKIPPED to isSkipped,
                RESULT_LOGIN_TYPE to loginType
            )
        )
    }

    /**
     * The error state hides the keyboard, tints all four fields red, shows the error label instead
     * of the bold label, and shakes the code row. The non-error branch reverses the tint and the
     * labels but does not restore the keyboard.
     */
    override fun showCodeError(isError: Boolean) {
        if (isError) {
            hideKeyboard(requireActivity())

            binding.editCode1.backgroundTintList = ContextCompat.getColorStateList(
                requireContext(), R.color.red_default
            )
            binding.editCode2.backgroundTintList = ContextCompat.getColorStateList(
                requireContext(), R.color.red_default
            )
            binding.editCode3.backgroundTintList = ContextCompat.getColorStateList(
                requireContext(), R.color.red_default
            )
            binding.editCode4.backgroundTintList = ContextCompat.getColorStateList(
                requireContext(), R.color.red_default
            )

            DpUtils.show(binding.smsCodeErrorLabel)

            DpUtils.hide(binding.smsCodeBoldLabel)

            // The shake's listener has empty callbacks, so nothing follows when the animation
            // ends.
            binding.codeLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.error_shake).apply {
                this.setAnimationListener(ErrorAnimationListener())
            })
        } else {
            binding.editCode1.backgroundTintList = ContextCompat.getColorStateList(
                requireContext(), R.color.ui_primary_500
            )
            binding.editCode2.backgroundTintList = ContextCompat.getColorStateList(
                requireContext(), R.color.ui_primary_500
            )
            binding.editCode3.backgroundTintList = ContextCompat.getColorStateList(
                requireContext(), R.color.ui_primary_500
            )
            binding.editCode4.backgroundTintList = ContextCompat.getColorStateList(
                requireContext(), R.color.ui_primary_500
            )

            DpUtils.hide(binding.smsCodeErrorLabel)
            DpUtils.show(binding.smsCodeBoldLabel)
        }
    }

    /**
     * Prefers appUrl when it is non-empty. Any exception thrown by startActivity for it, for
     * example when no activity handles that URI, falls back to webUrl. A null or empty appUrl goes
     * straight to webUrl.
     */
    override fun openUrl(appUrl: String?, webUrl: String?) {
        if (appUrl.isNullOrEmpty().not()) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)))
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
            }
        } else {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
        }
    }

    /**
     * Picks sms_call_text for AuthType.Call and sms_whats_app for every other type; showAuthScreen
     * uses it for Call and SMS. Styling starts at the first '+' in the formatted text and spans
     * the masked phone's length. For example, in "Code sent to +1 23" with mask "+1 23", '+' is at
     * index 13, so the span covers 13 to 18.
     */
    private fun buildCallText(authType: AuthType, phoneNumberMasked: String): SpannableStringBuilder {
        val result = SpannableStringBuilder()
        val fullText = getString(
            if (authType == AuthType.Call) R.string.sms_call_text else R.string.sms_whats_app,
            phoneNumberMasked
        )
        result.append(fullText)

        val startIndex = fullText.indexOfFirst { it == '+' }

        val typeface = ResourcesCompat.getFont(requireContext(), R.font.sf_pro_display_500)
        val typefaceSpan = TypefaceSpan(typeface!!)
        // INCLUSIVE_EXCLUSIVE means text inserted at the span's start joins the span, while text
        // inserted at its end does not.
        result.setSpan(typefaceSpan, startIndex, startIndex + phoneNumberMasked.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // Изменение цвета
        val colorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                requireContext(),
                R.color.grey_800
            )
        )
        result.setSpan(colorSpan, startIndex, startIndex + phoneNumberMasked.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        return result
    }

    /**
     * Same span placement as buildCallText, but it always uses sms_whats_app_full and marks the
     * phone in bold instead of with a custom font.
     */
    private fun buildWhatsAppText(authType: AuthType, phoneNumberMasked: String): SpannableStringBuilder {
        val result = SpannableStringBuilder()
        val fullText =
            getString(R.string.sms_whats_app_full, phoneNumberMasked)
        result.append(fullText)

        // Relies on the masked phone holding the first '+' in the formatted string.
        val startIndex = fullText.indexOfFirst { it == '+' }

        // Изменение шрифта и веса
        val styleSpan = StyleSpan(Typeface.BOLD)
        result.setSpan(styleSpan, startIndex, startIndex + phoneNumberMasked.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // Изменение цвета
        val colorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                requireContext(),
                R.color.grey_800
            )
        )

        result.setSpan(colorSpan, startIndex, startIndex + phoneNumberMasked.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)


        return result
    }

    /**
     * Formats the phone through the phone mask, then configures the layout by type. Call, SMS and
     * WhatsAppSms keep the four code fields visible. WhatsApp and every other type hide code entry
     * and offer a single button that asks the presenter for a new code.
     */
    override fun showAuthScreen(phone: String, authType: AuthType) {
        val phoneMask = SpannableTextFormatter.create(ValidationRules.phoneSlots())
        // Inserting the raw phone into the slot mask gives the display form passed to the text
        // builders.
        phoneMask.insert(phone)
        val phoneNumberMasked = phoneMask.toString()

        when (authType) {
            AuthType.Call -> {
                DpUtils.show(binding.codeLayout)

                // Only the Call layout shows the call image.
                DpUtils.show(binding.imgCall)
                binding.smsCodeLabel.text = buildCallText(authType, phoneNumberMasked)
                binding.repeat.setText(getString(R.string.sms_call_me))
                binding.smsCodeErrorLabel.text = getString(R.string.sms_auth_connection)
                binding.smsCodeBoldLabel.text = getString(R.string.sms_auth_call_now)
                DpUtils.show(binding.smsCodeBoldLabel)
            }
            AuthType.SMS -> {
                DpUtils.show(binding.codeLayout)

                binding.smsCodeLabel.text = buildCallText(authType, phoneNumberMasked)
                binding.repeat.setText(getString(R.string.sms_send_code_again))
                binding.smsCodeErrorLabel.text = getString(R.string.sms_auth_sms_message)
                binding.smsCodeBoldLabel.text = getString(R.string.sms_auth_max_callback)


                // SMS also hides the title image, which the WhatsAppSms branch leaves alone.
                DpUtils.hide(binding.imgTitle)

                DpUtils.hide(binding.imgCall)
                DpUtils.show(binding.smsCodeBoldLabel)
            }
            AuthType.WhatsAppSms -> {
                DpUtils.show(binding.codeLayout)

                binding.smsCodeLabel.text = buildWhatsAppText(authType, phoneNumberMasked)
                binding.smsCodeErrorLabel.text = getString(R.string.sms_auth_sms_message)
                binding.smsCodeBoldLabel.text = getString(R.string.sms_auth_max_callback)
                DpUtils.show(binding.smsCodeBoldLabel)
                DpUtils.hide(binding.imgCall)
                binding.repeat.setText(getString(R.string.sms_send_code_again))
            }
            AuthType.WhatsApp -> {

                // WhatsApp has no code to type, so the code row and its labels are hidden and the
                // image switches to the WhatsApp icon.
                DpUtils.hide(binding.codeLayout)
                DpUtils.hide(binding.smsCodeBoldLabel)

                DpUtils.hide(binding.imgHeader)

                binding.imgCall.setImageResource(R.drawable.ic_login_whats_app)

                DpUtils.hide(binding.imgTitle)

                DpUtils.hide(binding.smsCodeLabel)
                binding.imageSubtitle.setText(R.string.sms_auth_description_whats_app)
                DpUtils.show(binding.imageSubtitle)
                binding.btnChangeNumber.setText(getString(R.string.btn_login_change_number))
                DpUtils.hide(binding.repeat)

                DpUtils.show(binding.repeatBtn)
                binding.repeatBtn.setText(getString(R.string.auth_call_whats_app))
                // This listener is set on every WhatsApp or fallback layout, replacing any earlier
                // one.
                binding.repeatBtn.setOnClickListener {
                    presenter.requestCode()
                }
            }
            else -> {

                // Fallback for the remaining AuthType values: the same layout as WhatsApp, but
                // with the call icon and call texts.
                DpUtils.hide(binding.codeLayout)
                DpUtils.hide(binding.smsCodeBoldLabel)
                DpUtils.hide(binding.imgHeader)

                binding.imgCall.setImageResource(R.drawable.ic_login_call)
                DpUtils.hide(binding.imgTitle)

                DpUtils.hide(binding.smsCodeLabel)
                binding.imageSubtitle.setText(R.string.sms_send_code)
                DpUtils.show(binding.imageSubtitle)
                binding.btnChangeNumber.setText(getString(R.string.btn_login_change_number))

                DpUtils.hide(binding.repeat)
                DpUtils.show(binding.repeatBtn)
                binding.repeatBtn.setText(getString(R.string.auth_call_me))
                binding.repeatBtn.setOnClickListener {
                    presenter.requestCode()
                }
            }
        }
    }

    /**
     * Cancels all of the app's shown notifications before creating the presenter, then initializes
     * it from the arguments. Without arguments, the presenter is returned without initialize ever
     * being called.
     */
    @ProvidePresenter
    fun providePresenter(): SmsCodePresenter {
        NotificationManagerCompat.from(requireContext()).cancelAll()

        val presenter = presenterProvider.get()
        // Without arguments, the presenter is returned without initialize ever being called.
        val bundle = arguments
        if (bundle != null) {
            // The stored int is read back as an ordinal. For example, storing
            // AuthType.Call.ordinal gives Call, and a missing key falls back to SMS.
            val authType = AuthType.values()[bundle.getInt(TYPE, AuthType.SMS.ordinal)]
            presenter.initialize(
                bundle.getString(PHONE, null),
                bundle.getBoolean(SHOW_NAV_BAR, false),
                authType
            )
        }

        return presenter
    }

    /**
     * Leaves through the router instead of dismissing the dialog directly.
     */
    private fun onChangeNumberClick() {
        router.exit()
    }

    /**
     * Tracks the tap under this class's simple name before asking for a new code.
     */
    private fun onRepeatCallOrSmsClick() {
        AnalyticsTracker.track(javaClass.simpleName, AnalyticsEvent.REPEAT_CALL_OR_SMS)
        presenter.requestCode()
    }

    /**
     * At zero or below, the repeat action is enabled and the countdown is hidden. Otherwise the
     * tap listener is removed, so the hidden control cannot trigger a request, and the countdown
     * text is formatted for the type. For example, 30 with SMS uses auth_skip_second with "30",
     * and Call uses auth_skip_minute. Other types keep the countdown's previous text.
     */
    override fun showRepeatTimer(seconds: Int, authType: AuthType) {

        if (seconds <= 0) {
            binding.repeat.setOnClickListener { onRepeatCallOrSmsClick() }
            DpUtils.show(binding.repeat)
            DpUtils.hide(binding.repeatTimer)
        } else {
            binding.repeat.setOnClickListener(null)
            DpUtils.hide(binding.repeat)
            DpUtils.show(binding.repeatTimer)
            when(authType) {
                AuthType.Call -> binding.repeatTimer.text = getString(R.string.auth_skip_minute, seconds.toString())
                AuthType.SMS,
                AuthType.WhatsAppSms-> binding.repeatTimer.text = getString(R.string.auth_skip_second, seconds.toString())
                else -> { }
            }
        }
    }

    override fun showLoading() {
    }

    /**
     * The header gets a top margin equal to the status bar, and the scroll view gets padding equal
     * to the navigation bar, so content clears both system bars.
     */
    private fun setupInsets() {
        binding.imgHeader.applyInsetter {
            type(statusBars = true) { margin() }
        }
        binding.scrollView.applyInsetter {
            type(navigationBars = true) { padding() }
        }
    }

    /**
     * Passed to the error shake in showCodeError; all three callbacks have empty bodies.
     */
    private class ErrorAnimationListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }
    }
}
