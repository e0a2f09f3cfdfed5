/*
 * Phone-number login screen shown from the cart flow, driven by a Moxy presenter through the
 * LoginView callbacks. Dependencies are injected in onCreate, then onViewCreated wires the
 * login-type grid, the terms text, the toolbar and skip button (from the factory arguments), the
 * phone field and the inset handling. User actions flow one way to the presenter (phone digits,
 * selected type, agreement, submit, back). The presenter answers through the overridden view
 * methods, for example filling the type list, toggling the button and loader, or opening the SMS
 * screen.
 */
package ru.obterel.android.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.GridLayoutManager
import injection.SmsComponent
import span.TextColorClickableSpan
import formatter.SpannableTextFormatter
import validation.ValidationRules
import watcher.PhoneTextWatcher
import watcher.PhoneTextWatcherImpl
import extensions.gone
import extensions.px
import extensions.visible
import javax.inject.Inject
import javax.inject.Provider
import login.LoginView
import login.LoginTypeAdapter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.AppScreens
import dev.chrisbanes.insetter.applyInsetter
import ru.goulash.sytyikorol.R
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.databinding.FragmentAuthCartBinding
import ru.obterel.android.presenter.LoginFromCartPresenter
import login.LoginOption
import navigation.Router
import base.BaseFragment
import base.viewBinding
import vg.AuthType

/**
 * LoginFromCartFragment - авторизация из стека корзины
 *
 */
class LoginFromCartFragment : BaseFragment(), LoginView {
    companion object Factory {
        const val EXTRA_FROM_SHOW_NAV_BAR = "ru.goulash.sytyikorol.extra.EXTRA_FROM_SHOW_NAV_BAR"
        private const val EXTRA_FROM_CAN_SKIP = "ru.goulash.sytyikorol.extra.EXTRA_FROM_CAN_SKIP"

        /**
         * Both flags are read back later: in setupToolbarAndSkip and in openSmsScreen, which uses
         * requireArguments. An instance built without this factory has no arguments, so
         * openSmsScreen would throw.
         */
        fun create(fromShowNavBar: Boolean, canSkip: Boolean) = LoginFromCartFragment().apply {
            arguments = Bundle().apply {
                putBoolean(EXTRA_FROM_SHOW_NAV_BAR, fromShowNavBar)
                putBoolean(EXTRA_FROM_CAN_SKIP, canSkip)
            }
        }
    }

    @Inject
    lateinit var appCache: AppCache

    @Inject
    lateinit var rootRouter: Router

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var presenterProvider: Provider<LoginFromCartPresenter>

    @InjectPresenter
    internal lateinit var presenter: LoginFromCartPresenter

    /**
     * Moxy calls this to build the presenter, so presenterProvider must already be injected by
     * then.
     */
    @ProvidePresenter
    fun providePresenter(): LoginFromCartPresenter = presenterProvider.get()

    private val binding by viewBinding(FragmentAuthCartBinding::bind)
    /**
     * Lazy, so the bound reference to presenter.onTypeSelected is taken on first use in
     * setupRecycler, after the presenter exists.
     */
    private val adapter by lazy { LoginTypeAdapter(presenter::onTypeSelected) }
    private var watcher: PhoneTextWatcher? = null

    override val layoutId: Int = R.layout.fragment_auth_cart

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so every @Inject field is set before the base
        // class's onCreate runs.
        getComponent(SmsComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecycler()
        setupTerms()
        setupToolbarAndSkip()
        setupPhoneInput()
        applyScrollInsets()
        binding.loginButton.setOnClickListener { presenter.onSubmit() }
        binding.loadingLayout.backButton.setOnClickListener { onBackPressed() }
        // compact header when the scroll area shrinks (e.g. keyboard shown)
        binding.scroll.addOnLayoutChangeListener { v, _, _, _, _, _, oldTop, _, oldBottom ->
            val oldHeight = oldBottom - oldTop
            // Layout passes that keep the same height are ignored, so margins are only rewritten
            // on an actual resize.
            if (v.height == oldHeight) return@addOnLayoutChangeListener
            // A smaller height (for example 600 down to 350 px) switches to the compact header
            // with 39/42 dp margins and hides the logo. A larger height restores the 70/80 dp
            // margins and shows the logo.
            if (v.height < oldHeight) {
                binding.loginTextView.layoutParams =
                    (binding.loginTextView.layoutParams as LinearLayout.LayoutParams).apply {
                        topMargin = 39.px
                        bottomMargin = 42.px
                    }
                binding.headerObterel.gone()
            } else {
                binding.loginTextView.layoutParams =
                    (binding.loginTextView.layoutParams as LinearLayout.LayoutParams).apply {
                        topMargin = 70.px
                        bottomMargin = 80.px
                    }
                binding.headerObterel.visible()
            }
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets: WindowInsetsCompat ->

            if (insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom > 0) {
                binding.skipButton.run {
                    val params = layoutParams
                    params.height = 0
                    layoutParams = params
                }
            } else {
                binding.skipButton.run {
                    val params = layoutParams
                    params.height = 56.px
                    layoutParams = params
                }
            }
            insets
        }
    }

    private fun applyScrollInsets() {
        binding.scroll.applyInsetter {
            // The scroll area is padded by the keyboard and navigation bar insets, so its content
            // can scroll above them.
            type(ime = true, navigationBars = true) {
                padding()
            }
        }
    }

    override fun onBackPressed() {
        presenter.onBack()
    }

    private fun setupPhoneInput() {
        //работа с телефоном
        watcher = PhoneTextWatcherImpl(
            SpannableTextFormatter.create(ValidationRules.phoneSlots()).apply {
                setAutoFormat(true)
            }
        )
        // The formatter's watcher is registered before the listener below. The listener reads the
        // formatter's state on every edit.
        watcher!!.installOn(binding.phoneInput)
        binding.phoneInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                // Non-digits are stripped, then the first digit is dropped. If the unformatted
                // text were "+79123456789", the presenter would receive "9123456789". Empty input
                // yields "".
                presenter.onPhoneChanged(
                    watcher!!.formatter().toUnformattedString().replace("[^0-9]".toRegex(), "").drop(1)
                )
            }
        })
    }

    private fun setupRecycler() {
        (binding.loginTypesList.layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With an odd item count, the last item gets span size 2 and all others 1. For
                // example, with 3 items, positions 0 and 1 take 1 and position 2 takes 2. With an
                // even count every item takes 1.
                return if (adapter.itemCount % 2 > 0) {
                    if (position == adapter.itemCount - 1) {
                        2 //if position is last return 2
                    } else {
                        1
                    }
                } else {
                    1
                }
            }
        }
        binding.loginTypesList.adapter = adapter
    }

    private fun setupTerms() {
        // The checkbox is hidden but starts checked. The listener is attached only afterwards, so
        // setting isChecked here does not call presenter.onAgreementChanged.
        binding.agreementCheckbox.visibility = View.GONE
        binding.agreementCheckbox.isChecked = true
        binding.agreementCheckbox.isEnabled = true
        binding.agreementCheckbox.setOnCheckedChangeListener { _, isChecked ->
            presenter.onAgreementChanged(isChecked)
        }
        binding.agreementText.apply {
            val termsSpannable = SpannableStringBuilder()
            termsSpannable.append(getString(R.string.registration_personal_1)).append(" ")
            // offset marks where the second string starts. Only that part, up to the end of the
            // text, becomes the clickable terms link.
            val offset = termsSpannable.length
            termsSpannable.append(
                getString(R.string.registration_personal_2)
            )
            termsSpannable.setSpan(object : TextColorClickableSpan() {
                override fun onClick(view: View) {
                    router.navigateTo(AppScreens.termsScreen())
                }
            }, offset, termsSpannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text = termsSpannable
            // Without LinkMovementMethod, taps on the TextColorClickableSpan are not delivered.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun setupToolbarAndSkip() {
        // The nav-bar flag shows the toolbar title, which leaves the screen via router.exit().
        if (arguments?.getBoolean(EXTRA_FROM_SHOW_NAV_BAR) == true) {
            binding.toolbarTitle.visible()
            binding.toolbarTitle.setOnClickListener { router.exit() }
        } else {
            binding.toolbarTitle.gone()
        }
        if (arguments?.getBoolean(EXTRA_FROM_CAN_SKIP) == true) {
            binding.skipButton.visibility = View.VISIBLE
            binding.skipButton.setOnClickListener {
                // Skip posts an empty result under this request key for whoever registered a
                // listener for it.
                setFragmentResult("ru.goulash.sytyikorol.SmsFragment.REQUEST_KEY", bundleOf())
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            binding.skipButton.visibility = View.INVISIBLE
        }
    }

    override fun openSmsScreen(phone: String, type: AuthType) {
        // The nav-bar flag is forwarded to the SMS screen. The auth type is passed as its ordinal,
        // so that screen must map it back with the same AuthType order.
        router.navigateTo(
            AppScreens.smsScreen(
                phone,
                requireArguments().getBoolean(EXTRA_FROM_SHOW_NAV_BAR),
                type.ordinal
            )
        )
    }

    override fun showLoginTypes(types: List<LoginOption>) {
        adapter.submitList(types)
    }

    override fun deselectType(unselectedType: LoginOption) {
        adapter.deselect(unselectedType)
    }

    override fun setLoginEnabled(isEnabled: Boolean) {
        binding.loginButton.isEnabled = isEnabled
    }

    override fun setLoadingVisible(isVisible: Boolean) {
        // A true isVisible sets isGone to false, showing the loading overlay.
        binding.loadingLayout.root.isGone = !isVisible
    }

    override fun setBannerVisible(isVisible: Boolean) {
        binding.bannerLayout.root.isVisible = isVisible
    }
}
