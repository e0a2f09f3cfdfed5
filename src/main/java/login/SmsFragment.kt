/*
 * Hosts the login flow in a child container and routes the app once that flow finishes. The Dagger
 * SmsComponent is built from the activity's app component and injects the child router, navigator
 * holder and analytics. On first creation the child router shows the login flow screen with the
 * nav-bar and skip flags from the arguments. When the child flow posts its result, the parent's
 * router moves on according to the ARG_SCREEN argument, and any unknown value is handed back to
 * this fragment's parent. Analytics is then told the verification channel unless the result says
 * the flow was skipped.
 */
package login

import base.BaseFragment
import provider.ComponentProvider
import injection.DaggerSmsComponent
import injection.SmsComponent
import modules.RegistrationModule
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import javax.inject.Inject
import vg.AuthType
import navigation.Router
import ru.obterel.android.R
import ru.obterel.android.view.base.BaseActivity
import ru.obterel.android.AppScreens
import com.github.terrakok.cicerone.NavigatorHolder
import base.FlowScreen
import analytics.AnalyticsUtility
import analytics.VerificationChannel

class SmsFragment : BaseFragment(), ComponentProvider<SmsComponent>, FlowScreen {

    override val layoutId: Int = R.layout.fragment_flow

    override val containerId: Int
        get() = R.id.flow_container

    @Inject
    override lateinit var holder: NavigatorHolder

    companion object {
        /**
         * onCreate and the result listener read these arguments back by the same keys.
         */
        fun newInstance(
            screen: String,
            showNavBar: Boolean,
            canSkip: Boolean,
            sourceScreen: String
        ): SmsFragment {
            return SmsFragment().apply {
                arguments = bundleOf(
                    "ru.goulash.sytyikorol.LoginFlowFragment.ARG_SCREEN" to screen,
                    "ru.goulash.sytyikorol.extra.ARG_SHOW_NAV_BAR" to showNavBar,
                    "ru.goulash.sytyikorol.extra.ARG_CAN_SKIP" to canSkip,
                    "ru.goulash.sytyikorol.extra.ARG_SOURCE_SCREEN" to sourceScreen,
                )
            }
        }
    }

    /**
     * Null until initComponent runs in onCreate.
     */
    private var component: SmsComponent? = null

    @Inject
    override lateinit var router: Router

    /** The router that showed the flow, that leaves it: the app's, or the main screen's tabs'. */
    private val navigator: Router
        get() = parentComponent().router()

    /**
     * Touch events reaching this fragment are ignored.
     */
    override fun onTouchEvent(event: MotionEvent) = Unit

    @Inject
    lateinit var analyticsUtility: AnalyticsUtility

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so injected fields are set by the time the base
        // class's onCreate runs.
        initComponent()
        super.onCreate(savedInstanceState)

        // After recreation the child fragment manager restores its own screens, so replacing again
        // would stack a second flow. The flags default to showing the nav bar and not allowing a
        // skip.
        if(savedInstanceState == null) {
            router.replaceScreen(
                AppScreens.loginFlowScreen(
                    showNavBar = requireArguments().getBoolean("ru.goulash.sytyikorol.extra.ARG_SHOW_NAV_BAR", true),
                    canSkip = requireArguments().getBoolean("ru.goulash.sytyikorol.extra.ARG_CAN_SKIP", false)
                )
            )
        }

        // Registered on every creation and bound to this fragment's lifecycle, so it survives
        // recreation.
        childFragmentManager.setFragmentResultListener(
            "ru.goulash.sytyikorol.SmsFragment.REQUEST_KEY",
            this,
        ) { _, bundle ->
            println("setFragmentResultListener SmsFragment")
            // A missing argument gives "", which takes the else branch.
            val nextScreen = requireArguments().getString("ru.goulash.sytyikorol.LoginFlowFragment.ARG_SCREEN", "")
            // For example, "main" replaces the current screen with the main screen. "" or
            // "profile" is posted upward unchanged before exiting.
            when (nextScreen) {
                "delivery" -> navigator.navigateTo(AppScreens.deliveryScreen())
                "main" -> navigator.replaceScreen(AppScreens.mainScreen())
                "banners" -> navigator.replaceScreen(AppScreens.bannersScreen())
                else -> {
                    setFragmentResult(
                        "ru.goulash.sytyikorol.LoginFlowFragment.REQUEST_KEY",
                        bundleOf("ru.goulash.sytyikorol.LoginFlowFragment.ARG_SCREEN" to nextScreen)
                    )
                    // Exits only after the result is posted, so the parent's listener receives it.
                    navigator.exit()
                }
            }
            // Runs after navigation, whichever branch was taken.
            handleSmsResult(bundle)
        }
    }

    private fun handleSmsResult(smsFragmentResultBundle: Bundle) {
        // The default of true means a bundle without this key counts as skipped and is not
        // tracked.
        if (smsFragmentResultBundle.getBoolean("ru.goulash.sytyikorol.SmsFragment.RESULT_IS_SKIPPED", true)) return
        val sourceScreen = requireArguments().getString("ru.goulash.sytyikorol.extra.ARG_SOURCE_SCREEN", "")
        // From API 33 the typed getSerializable is used.
        val loginType = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // A missing value gives null, while a value of another type throws ClassCastException.
            smsFragmentResultBundle.getSerializable("ru.goulash.sytyikorol.SmsFragment.RESULT_LOGIN_TYPE") as AuthType?
        } else {
            smsFragmentResultBundle.getSerializable(
                "ru.goulash.sytyikorol.SmsFragment.RESULT_LOGIN_TYPE",
                AuthType::class.java
            )
        }

        // For example, AuthType.Call is not listed in the mapping, so it is reported as PHONE.
        val loginChannel = loginType.mapLoginTypeToSource()

        analyticsUtility.track(
            loginChannel, sourceScreen
        )
    }

    override fun getComponent(): SmsComponent {
        // Throws if called before initComponent has run.
        return component!!
    }

    private fun initComponent() {
        // RegistrationModule is given this fragment.
        component = DaggerSmsComponent.builder()
            .appComponent((requireActivity() as BaseActivity).appComponent)
            .registrationModule(RegistrationModule(this))
            .build()

        component!!.inject(this)
    }

    // A missing login type is reported as PHONE.
    private fun AuthType?.mapLoginTypeToSource(): VerificationChannel {
        return when (this) {
            AuthType.SMS -> VerificationChannel.SMS
            AuthType.WhatsApp -> VerificationChannel.WHATSAPP
            AuthType.WhatsAppSms -> VerificationChannel.WHATSAPP_SMS
            AuthType.Telegram -> VerificationChannel.TELEGRAM
            else -> VerificationChannel.PHONE
        }
    }
}
