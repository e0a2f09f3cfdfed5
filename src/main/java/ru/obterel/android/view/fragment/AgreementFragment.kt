/*
 * Shows an information page in a WebView, with an optional accept button and a retry view for
 * failed loads. newInstance stores the page type's int value and a show_button flag, and
 * providePresenter turns the value back into an InfoPageType on the presenter. The presenter then
 * drives showLoading, showLoadError and showPage, and the retry button calls back into it through
 * loadAgreement. showPage sets zoom and dark mode, loads the HTML, sets the accept button's
 * visibility, then reveals the page and title.
 */
package ru.obterel.android.view.fragment

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import di.AppComponent
import di.FragmentInjector
import javax.inject.Inject
import javax.inject.Provider
import kh.AgreementView
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import model.InfoPage
import dev.chrisbanes.insetter.applyInsetter
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.AgreementPresenter
import navigation.Router
import base.BaseFragment
import base.viewBinding
import vg.InfoPageType
import ru.obterel.android.databinding.FragmentAgreementBinding

class AgreementFragment : BaseFragment(), AgreementView {

    private val binding by viewBinding(FragmentAgreementBinding::bind)

    @InjectPresenter
    lateinit var presenter: AgreementPresenter

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var presenterProvider: Provider<AgreementPresenter>

    @ProvidePresenter
    fun providePresenter(): AgreementPresenter {
        return presenterProvider.get().apply {
            // A bundle without the key falls back to 1; requireArguments throws if the fragment
            // has no arguments at all.
            page = InfoPageType.fromValue(requireArguments().getInt("agreement_link", 1))
        }
    }

    override fun applyInsets() {
        super.applyInsets()
        // The toolbar is padded by the status bar height so its content sits below it.
        binding.toolbar.applyInsetter {
            type(statusBars = true) {
                padding()
            }
        }

        // The page view is given status bar and navigation bar padding so its content stays clear
        // of both.
        binding.pageView.applyInsetter {
            type(statusBars = true) {
                padding()
            }
        }
        binding.pageView.applyInsetter {
            type(navigationBars = true) {
                padding()
            }
        }
    }

    override val layoutId: Int = R.layout.fragment_agreement

    override fun onCreate(savedInstanceState: Bundle?) {
        // FragmentInjector is preferred; otherwise AppComponent injects. Either way it happens
        // before super.onCreate so router and presenterProvider are ready.
        if (hasComponent(FragmentInjector::class.java)) {
            getComponent(FragmentInjector::class.java).inject(this)
        } else {
            getComponent(AppComponent::class.java).inject(this)
        }

        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A tap anywhere on the toolbar leaves the screen through the router.
        binding.toolbar.setOnClickListener {
            router.exit()
        }
        // Retry only asks the presenter to load again; the presenter decides when the error and
        // loading views are hidden.
        binding.internetConnectionError.retryButton.setOnClickListener {
            loadAgreement()
        }
    }

    // Lets the web view follow the system night mode
    private fun applyDarkMode() {
        // Android 13 and later use algorithmic darkening when the WebView supports it; older
        // versions use FORCE_DARK if available. With neither, the WebView settings stay unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            // Masking keeps only the night bits of uiMode; an undefined night mode is treated like
            // day mode, so darkening stays off.
            when(resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO,
                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    WebSettingsCompat.setAlgorithmicDarkeningAllowed(binding.webView.settings, false)
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    WebSettingsCompat.setAlgorithmicDarkeningAllowed(binding.webView.settings, true)
                }
            }
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            when(resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO,
                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    WebSettingsCompat.setForceDark(binding.webView.settings, WebSettingsCompat.FORCE_DARK_OFF)
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    WebSettingsCompat.setForceDark(binding.webView.settings, WebSettingsCompat.FORCE_DARK_ON)
                }
            }
        }
    }

    override fun showPage(page: InfoPage) {
        // Enables pinch zoom on the page.
        binding.webView.settings.builtInZoomControls = true
        // The dark setting is applied before the page is loaded so the page renders with it.
        applyDarkMode()
        // The page is loaded as it is: loadData would read its "#" and "%" as URL escapes. The
        // charset in the MIME type makes non-ASCII page text decode as UTF-8.
        binding.webView.loadDataWithBaseURL(null, page.content, "text/html; charset=utf-8", "utf-8", null)
        // With newInstance(type, false) the button is gone, and with newInstance(type, true) it is
        // shown. Without an arguments bundle, the first check is false and the button stays
        // visible.
        binding.acceptButton.isGone = arguments != null && !requireArguments().getBoolean("show_button", false)
        // Calling showPage again replaces this listener rather than adding another.
        binding.acceptButton.setOnClickListener {
            onAcceptAgreement()
        }
        // The page view is only shown here; this fragment has no code that hides it.
        binding.pageView.isVisible = true
        binding.toolbar.title = page.title
    }

    override fun showLoadError(show: Boolean) {
        binding.internetConnectionError.root.isVisible = show
    }

    override fun showLoading(show: Boolean) {
        binding.loadingView.root.isVisible = show
    }

    /**
     * The retry button calls this, and other code holding the fragment can call it to request the
     * page again.
     */
    fun loadAgreement() {
        presenter.loadInfoPage()
    }

    private fun onAcceptAgreement() {

    }

    companion object {

        /**
         * The type is stored as its int value, and providePresenter restores it with
         * InfoPageType.fromValue.
         */
        fun newInstance(type: InfoPageType, showButton: Boolean): AgreementFragment {
            val args = Bundle()
            args.putInt("agreement_link", type.value)
            args.putBoolean("show_button", showButton)

            val fragment = AgreementFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
