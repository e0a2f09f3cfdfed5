package ru.obterel.android.profile

import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.Screen
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ru.obterel.android.MainActivity
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend

/** A signed-in user of the app, with the backend replacement running. */
class ProfileTesting {
    val backend = TestBackend.backend
    val app = RuntimeEnvironment.getApplication() as ObterelApplication
    val component = app.getAppComponent()!!
    lateinit var activity: MainActivity

    /** Signs a new customer in, as the login screens leave it: session token and user kept. */
    fun signIn(phone: String = "79${System.nanoTime() % 1_000_000_000L}".padEnd(11, '0')): Int {
        val token = backend.state.signIn(phone, "Иван")
        val id = backend.state.userId(token)
        backend.state.users[id] = backend.state.users.getValue(id).copy(email = "ivan@example.ru")
        component.credentialStore().token = token
        component.appCache().user = backend.state.users[id]
        return id
    }

    fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /** Opens a screen through the app's router, as its menu would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> open(screen: Screen): T {
        component.router().navigateTo(screen)
        idle()
        return shown() as T
    }

    fun shown(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    fun idle() = ShadowLooper.idleMainLooper()

    fun await(condition: () -> Boolean) = TestBackend.await(condition)

    fun click(view: View) {
        view.performClick()
        idle()
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()
}

fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)
