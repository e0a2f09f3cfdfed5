/*
 * Drives the app under Robolectric for profile tests. signIn registers a customer with the backend
 * replacement and writes the same session into the app's credential store and user cache. open
 * launches MainActivity, routes to a screen and idles the main looper so the fragment is attached.
 * The click helpers idle after each action so that posted work has run before the test reads the
 * views. activity and controller are set only by open, so shown, dialog and confirm must not run
 * before it.
 */
package ru.obterel.android.profile

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.Screen
import model.UserInfo
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ru.obterel.android.MainActivity
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend

/** The app with a signed-in user and the backend replacement. */
class ProfileTesting {
    val backend = TestBackend.backend
    val state get() = backend.state
    val app = RuntimeEnvironment.getApplication() as ObterelApplication
    val component = app.getAppComponent()!!
    lateinit var activity: MainActivity
    lateinit var controller: ActivityController<MainActivity>

    /** Signs a new customer in, as the login screens leave it: session token and user kept. */
    fun signIn(phone: String = "79" + (System.nanoTime() % 1_000_000_000L).toString().padStart(9, '0')): String {
        // The default phone is 79 followed by the nanosecond clock modulo 10^9, padded to nine
        // digits, so a clock value ending in 123456 gives 79000123456 and each call gets a fresh
        // customer.
        val token = state.signIn(phone, "Иван").also { component.credentialStore().token = it }
        // The email is set both on the backend user and in the cached UserInfo, so the two agree.
        state.users.getValue(token).email = "ivan@example.ru"
        component.appCache().user = UserInfo(name = "Иван", phone = phone, email = "ivan@example.ru")
        return token
    }

    /** Starts the app and opens a screen through its router. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> open(screen: Screen): T {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = controller.get()
        // The screen is opened through the router after setup; idle then runs the posted fragment
        // transaction, so shown finds the fragment.
        component.router().navigateTo(screen)
        idle()
        // The cast to T is unchecked, so a wrong T fails where the caller uses the result.
        return shown() as T
    }

    fun shown(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    fun idle() = ShadowLooper.idleMainLooper()

    fun await(condition: () -> Boolean) = TestBackend.await(condition = condition)

    fun click(view: View) = view.performClick().also { idle() }

    fun dialog() = ShadowDialog.getLatestDialog()

    fun confirm() = click((dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
}

/**
 * requireView throws if the fragment has no view yet.
 */
fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)
