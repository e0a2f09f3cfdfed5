/*
 * Shows the login screen opened from the cart and passes user input to LoginFromCartPresenter,
 * which drives the screen back through the LoginView methods. Fragment arguments set up the
 * navigation bar, the toolbar and the skip button, and are passed on to the SMS screen. Login type
 * taps, phone edits, agreement changes and submit are forwarded to the presenter, which answers by
 * listing types, enabling login, showing loading or the banner, or opening the SMS screen.
 * Keyboard open and close is detected twice: once from the scroll view's height for margins and
 * header, and once from IME insets for the skip button.
 */
package ru.obterel.android.feature.login

import analytics.AnalyticsEvent
import analytics.AnalyticsTracker
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.GridLayoutManager
import vg.AuthType
import base.BaseFragment
import base.viewBinding
import injection.SmsComponent
import extensions.dp
import extensions.gone
import extensions.visible
import formatter.SpannableTextFormatter
import javax.inject.Inject
import javax.inject.Provider
import login.LoginOption
import login.LoginTypeAdapter
import login.LoginView
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import ru.obterel.android.R
import ru.obterel.android.Screens
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.presenter.LoginFromCartPresenter
import ru.obterel.android.databinding.FragmentAuthCartBinding
import span.TextColorClickableSpan
import validation.ValidationRules
import watcher.PhoneTextWatcher
import watcher.PhoneTextWatcherImpl

/**
 * Экран авторизации, открываемый из корзины.
 */
class LoginFromCartFragment : BaseFragment(), LoginView {
    private val binding: FragmentAuthCartBinding by viewBinding(FragmentAuthCartBinding::bind)

    @Inject
    lateinit var presenterProvider: Provider<LoginFromCartPresenter>

    @InjectPresenter
    lateinit var presenter: LoginFromCartPresenter

    private val adapter: LoginTypeAdapter by lazy {
        // Each tapped login option goes straight to the presenter; the adapter is created on first
        // use, which is in setupGrid.
        LoginTypeAdapter { presenter.onTypeSelected(it) }
    }

    @Inject
    lateinit var rootRouter: Router

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var appCache: AppCache
    private var phoneTextWatcher: PhoneTextWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the injected fields, including
        // presenterProvider used by providePresenter, are set before any base class setup that may
        // need them.
        setNavBarVisible(arguments?.getBoolean("ru.goulash.sytyikorol.extra.EXTRA_FROM_SHOW_NAV_BAR") == true)
        getComponent(SmsComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupGrid()
        setupCheckboxAndText()
        setupToolbarAndSkip()

        setupPhoneInput()

        binding.loginButton.setOnClickListener {
            presenter.onSubmit()
        }

        binding.loadingLayout.backButton.setOnClickListener { onBackClick() }

        // The scroll view's old height is oldBottom - oldTop. If it shrinks, for example from 1800
        // to 1100 px, the keyboard is taken as open. If the height is unchanged, nothing is done.
        binding.scroll.addOnLayoutChangeListener { v, _, _, _, _, _, oldTop, _, oldBottom ->
            if (v.height != oldBottom - oldTop) {
                if (v.height < oldBottom - oldTop) {
                    // Клавиатура открылась
                    binding.loginTextView.updateLayoutParams<LinearLayout.LayoutParams> {
                        topMargin = dp(39)
                        bottomMargin = dp(42)
                    }
                    binding.headerObterel.gone()
                } else {
                    // Клавиатура закрылась
                    binding.loginTextView.updateLayoutParams<LinearLayout.LayoutParams> {
                        topMargin = dp(70)
                        bottomMargin = dp(80)
                    }
                    binding.headerObterel.visible()
                }
            }
        }

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            // A non-zero IME bottom inset means the keyboard is shown. The skip button is
            // collapsed to zero height rather than hidden, and this runs whether or not canSkip
            // made it visible.
            if (ime.bottom > 0) {
                // Клавиатура открылась
                binding.skipButton.updateLayoutParams { height = 0 }
            } else {
                // Клавиатура закрылась
                binding.skipButton.updateLayoutParams { height = dp(56) }
            }
            // The insets are returned unchanged, so child views still receive them.
            insets
        }
    }

    override val layoutId: Int = R.layout.fragment_auth_cart

    private fun setupGrid() {
        val layoutManager = binding.loginTypesList.layoutManager as GridLayoutManager
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // When the item count is odd, the last item takes two spans and the rest take one.
                // With 5 items, position 4 gets 2. With 4 items, every position gets 1.
                val isLast = position == adapter.itemCount - 1
                val isOdd = adapter.itemCount % 2 > 0
                return if (isOdd && isLast) 2 else 1
            }
        }
        binding.loginTypesList.adapter = adapter
    }

    private fun setupPhoneInput() {
        val phoneSpannableTextFormatter = SpannableTextFormatter.create(ValidationRules.phoneSlots())
        phoneSpannableTextFormatter.setAutoFormat(true)

        phoneTextWatcher = PhoneTextWatcherImpl(phoneSpannableTextFormatter).also {
            binding.phoneInput.addTextWatcher(it)
        }

        binding.phoneInput.setOnTextChanged {
            // The watcher is assigned above, before this listener is registered, so the non-null
            // assertion holds whenever the callback runs.
            val unformattedPhone = phoneTextWatcher!!.formatter().toUnformattedString()
            // убираем код страны
            val phone = unformattedPhone.replace("[^0-9]".toRegex(), "").drop(1)
            presenter.onPhoneChanged(phone)
        }
    }

    private fun setupCheckboxAndText() {
        binding.agreementCheckbox.visibility = View.GONE
        // The checkbox is hidden but checked. Since the listener is attached after isChecked is
        // set, the presenter is not told about this initial true value.
        binding.agreementCheckbox.isChecked = true
        binding.agreementCheckbox.isEnabled = true
        binding.agreementCheckbox.setOnCheckedChangeListener { v, isChecked ->
            presenter.onAgreementChanged(isChecked)
        }

        val text = SpannableStringBuilder()
        text.append(getString(R.string.frg_auth_i_agree)).append(" ")
        // Only the personal data phrase, between start and end, is clickable and opens the terms
        // screen.
        val start = text.length
        text.append(getString(R.string.frg_auth_i_agree_personal_data))
        val end = text.length
        text.setSpan(object : TextColorClickableSpan() {
            override fun onClick(v: View) {
                router.navigateTo(Screens.termsScreen())
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        binding.agreementText.text = text
        // LinkMovementMethod is required for the clickable span to receive touches.
        binding.agreementText.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupToolbarAndSkip() {
        val showToolbar = arguments?.getBoolean("ru.goulash.sytyikorol.extra.EXTRA_FROM_SHOW_NAV_BAR") == true
        if (showToolbar) {
            binding.toolbarTitle.visible()
            binding.toolbarTitle.setOnClickListener {
                router.exit()
            }
        } else {
            binding.toolbarTitle.gone()
        }

        val canSkip = arguments?.getBoolean("ru.goulash.sytyikorol.extra.EXTRA_FROM_CAN_SKIP") == true
        if (canSkip) {
            // Skipping logs an analytics event and posts a fragment result marking the login as
            // skipped; this fragment does not navigate away itself.
            binding.skipButton.visibility = View.VISIBLE
            binding.skipButton.setOnClickListener {
                AnalyticsTracker.track(javaClass.simpleName, AnalyticsEvent.SKIP_LOGIN)
                setFragmentResult(
                    "ru.goulash.sytyikorol.SmsFragment.REQUEST_KEY",
                    bundleOf("ru.goulash.sytyikorol.SmsFragment.RESULT_IS_SKIPPED" to true)
                )
            }
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            binding.skipButton.visibility = View.INVISIBLE
        }
    }

    override fun showLoginTypes(types: List<LoginOption>) {
        // The list size drives the span sizes chosen in setupGrid.
        adapter.submitList(types)
    }

    fun onBackClick() {
        presenter.onBack()
    }

    @ProvidePresenter
    fun providePresenter(): LoginFromCartPresenter {
        // A new presenter instance is taken from the injected provider whenever the presenter
        // library requests one.
        return presenterProvider.get()
    }

    /**
     * requireArguments throws if the fragment has no arguments. newInstance always sets them. The
     * login type is passed as its ordinal.
     */
    override fun openSmsScreen(phone: String, type: AuthType) {
        router.navigateTo(
            Screens.smsScreen(
                phone,
                requireArguments().getBoolean("ru.goulash.sytyikorol.extra.EXTRA_FROM_SHOW_NAV_BAR"),
                type.ordinal
            )
        )
    }

    override fun setLoginEnabled(enabled: Boolean) {
        binding.loginButton.isEnabled = enabled
    }

    override fun setLoadingVisible(visible: Boolean) {
        binding.loadingLayout.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun deselectType(unselectedType: LoginOption) {
        adapter.deselect(unselectedType)
    }

    override fun setBannerVisible(visible: Boolean) {
        binding.bannerLayout.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        fun newInstance(showToolbarSkip: Boolean, canSkip: Boolean): LoginFromCartFragment {
            val args = Bundle().apply {
                // The showToolbarSkip flag is stored under the navigation bar key, so the same
                // flag sets the navigation bar in onCreate, the toolbar in setupToolbarAndSkip,
                // and the value passed to the SMS screen.
                putBoolean("ru.goulash.sytyikorol.extra.EXTRA_FROM_SHOW_NAV_BAR", showToolbarSkip)
                putBoolean("ru.goulash.sytyikorol.extra.EXTRA_FROM_CAN_SKIP", canSkip)
            }
            return LoginFromCartFragment().apply { arguments = args }
        }
    }
}
