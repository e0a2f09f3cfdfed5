/*
 * Drives the phone sign-in flow under Robolectric against the test backend. It covers phone entry
 * and channel choice, the four-box code screen, the resend countdown, a messenger link, skipping,
 * and the error shown when the channel list fails. Each test starts with onboarding marked as seen
 * and no token, so the launch lands on the outer start fragment. That fragment's child container
 * holds the code screen once a code is requested. Helpers poll the main looper until a view or a
 * backend record appears, then read backend.state for the issued code or the session made for the
 * phone.
 */
package ru.obterel.android.login

import android.net.Uri
import backend.ShopState
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.obterel.android.MainActivity
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import ru.obterel.android.feature.login.sms.SmsFragment
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.fragment.MainFragment
import java.time.Duration
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val backend get() = TestBackend.backend
    private val app get() = RuntimeEnvironment.getApplication() as ObterelApplication
    private val phone = "9123456789"
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // A 60-second resend window is in force for every test;
        // askingAgainTooSoonStartsTheCountdown depends on it.
        backend.state.signInCodeTimeoutSeconds = 60
        // Clears any code left for this phone by an earlier test, so the waits below see only this
        // test's code.
        backend.state.signInCodes.remove(phone)
        app.getAppComponent()!!.appCache().hasSeenOnboarding = true
        // Sets a fixed order of channels, so position 0 in the list is "sms".
        backend.state.registerTypes.apply { clear(); addAll(listOf("sms", "call", "whatsapp", "whatsapp_sms", "telegram")) }
    }

    /** The app's start sends a user without a token to the sign-in flow, aiming at the main screen. */
    private fun launch() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun openLogin() {
        launch()
        // The channel list comes from the backend, so the wait ends only when its first row has
        // been bound.
        waitFor { activity.findViewById<RecyclerView>(R.id.login_types_list)?.findViewHolderForAdapterPosition(0) != null }
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.nanoTime() + 60_000_000_000
        while (!condition()) {
            check(System.nanoTime() < end) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun view(id: Int): View = activity.findViewById(id)

    /**
     * The !! throws when the row at that position is not bound yet.
     */
    private fun chooseChannel(position: Int) = activity.findViewById<RecyclerView>(R.id.login_types_list)
        .findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.checkable_view).performClick()

    /**
     * The outer start fragment and the code screen share the simple name SmsFragment; the outer
     * one is written with its package name, and the inner one is looked up in the outer one's
     * child container.
     */
    private fun codeScreen(): SmsFragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.container) as? login.SmsFragment)
            ?.childFragmentManager?.findFragmentById(R.id.flow_container) as? SmsFragment

    private fun enterPhoneAndLogin(channel: Int) {
        openLogin()
        (view(R.id.phone_input) as EditText).setText(phone)
        chooseChannel(channel)
        view(R.id.login_button).performClick()
        // Waits until the code screen has created its view, which follows the answer to the code
        // request.
        waitFor { codeScreen()?.view != null }
    }

    /**
     * Writes one character into each of the four boxes; a code shorter than four characters makes
     * code[i] throw.
     */
    private fun typeCode(code: String) = listOf(R.id.edit_code1, R.id.edit_code2, R.id.edit_code3, R.id.edit_code4)
        .forEachIndexed { i, id -> (view(id) as EditText).setText(code[i].toString()) }

    private fun mainScreen() = activity.supportFragmentManager.findFragmentById(R.id.container) as? MainFragment

    @Test
    fun phoneAndChannelOpenTheCodeScreen() {
        openLogin()
        (view(R.id.phone_input) as EditText).setText("912345")
        chooseChannel(0)
        assertFalse(view(R.id.login_button).isEnabled)
        (view(R.id.phone_input) as EditText).setText(phone)
        // Ten digits are shown as +7 (912) 345-67-89 and enable the button.
        assertEquals("+7 (912) 345-67-89", (view(R.id.phone_input) as EditText).text.toString())
        assertTrue(view(R.id.login_button).isEnabled)

        view(R.id.login_button).performClick()
        waitFor { codeScreen()?.view != null && backend.state.signInCodes[phone] != null }
        // Position 0 is "sms" in setUp's order, so the code is issued for that channel.
        assertEquals("sms", backend.state.signInCodes[phone]!!.type)
    }

    @Test
    fun aFailedChannelListShowsTheError() {
        // Fails only the channel-list request, which the start screen makes when it opens.
        backend.failNext("user/getAvailableRegisterTypes", 500)
        launch()
        waitFor { activity.findViewById<View>(R.id.banner_layout)?.visibility == View.VISIBLE }
    }

    @Test
    fun theRightCodeSignsInAndGoesOnToTheTarget() {
        // What OkHttp writes to the log (java.util.logging off a device), watched for the session.
        val logged = mutableListOf<String>()
        // The logger name OkHttp uses through java.util.logging; the handler collects every
        // message published to it.
        val okHttpLog = Logger.getLogger("okhttp3.OkHttpClient")
        val watcher = object : Handler() {
            override fun publish(record: LogRecord) { synchronized(logged) { logged += record.message } }
            override fun flush() = Unit
            override fun close() = Unit
        }
        okHttpLog.addHandler(watcher)
        try {
            enterPhoneAndLogin(0)
            // Waits for the visible countdown, which shows the code screen has taken the request
            // before the code is typed.
            waitFor { backend.state.signInCodes[phone] != null && view(R.id.repeat_timer).visibility == View.VISIBLE }
            typeCode(backend.state.signInCodes[phone]!!.code)
            waitFor { mainScreen() != null }
        } finally {
            // Removed in finally, so a failure cannot leave the handler attached to the shared
            // logger for later tests.
            okHttpLog.removeHandler(watcher)
        }
        val token = app.getAppComponent()!!.credentialStore().token
        assertEquals(phone, backend.state.sessions[token])
        // The token made by the sign-in must not appear in any message collected while the handler
        // was attached.
        assertTrue(synchronized(logged) { logged.none { it.contains(token!!) } })
    }

    @Test
    fun aWrongCodeIsMarkedUntilTheNextEdit() {
        enterPhoneAndLogin(0)
        waitFor { backend.state.signInCodes[phone] != null }
        val right = backend.state.signInCodes[phone]!!.code
        // Chooses a code that surely differs from the issued one: "0000", or "1111" when "0000" is
        // the right code.
        typeCode(if (right == "0000") "1111" else "0000")
        waitFor { view(R.id.sms_code_error_label).visibility == View.VISIBLE }
        (view(R.id.edit_code4) as EditText).setText("")
        assertEquals(View.GONE, view(R.id.sms_code_error_label).visibility)
        assertNull(app.getAppComponent()!!.credentialStore().token)
    }

    @Test
    fun askingAgainTooSoonStartsTheCountdown() {
        // A code issued at this moment puts the new request inside the 60-second window, so the
        // code screen shows the countdown instead of resend.
        backend.state.signInCodes[phone] = ShopState.SignInCode(backend.state.newCode(4), "sms", System.currentTimeMillis())
        enterPhoneAndLogin(0)
        waitFor { view(R.id.repeat_timer).visibility == View.VISIBLE }
        assertEquals(View.GONE, view(R.id.repeat).visibility)
    }

    @Test
    fun aMessengerLinkSignsInWithTheCodeThatComesBack() {
        // With only one channel offered, position 0 is the messenger one.
        backend.state.registerTypes.apply { clear(); add("telegram") }
        enterPhoneAndLogin(0)
        // The app opens a link instead of waiting for a typed code; peek leaves the intent queued
        // for the read below.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val link = Uri.parse(shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("tg", link.scheme)
        // The backend confirms the sign-in named by the link's start parameter, and the app then
        // finishes signing in on its own.
        backend.state.confirmMessengerSignIn(link.getQueryParameter("start")!!)
        waitFor { mainScreen() != null }
        assertEquals(phone, backend.state.sessions[app.getAppComponent()!!.credentialStore().token])
    }

    @Test
    fun skipGoesOnWithoutAToken() {
        openLogin()
        view(R.id.skip_button).performClick()
        waitFor { mainScreen() != null }
        // Skipping reaches the main screen without creating a token.
        assertNull(app.getAppComponent()!!.credentialStore().token)
    }
}
