/*
 * Helpers for the bonus card tests. signIn stores a user under a fresh token in the backend
 * replacement's state and points the app's credential store at that token. openBonusCard then
 * starts MainActivity with the push extra, and awaitScreen polls until the container holds the
 * expected fragment. Tests call signIn before openBonusCard, because the activity reads the stored
 * token and the cleared cached user when it starts. ShadowWebSettingsCompat turns the darkening
 * setting into a no-op under Robolectric.
 */
package ru.obterel.android.bonus

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import backend.ShopState
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import ru.obterel.android.MainActivity
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend

/** A signed-in customer in the backend replacement, and the app opened by the bonus card push. */
object BonusTestSupport {
    val backend get() = TestBackend.backend

    fun signIn(user: ShopState.User): ShopState.User {
        // The nanoTime suffix gives each sign-in its own token, so users stored by earlier calls
        // in the same process stay under their own tokens.
        val token = "bonus-" + System.nanoTime()
        backend.state.users[token] = user
        val app = RuntimeEnvironment.getApplication() as ObterelApplication
        app.getAppComponent()!!.credentialStore().token = token
        // Clearing the cached user makes the app fetch the user for the new token rather than
        // reuse one cached before.
        app.getAppComponent()!!.appCache().user = null
        return user
    }

    /** Starts the app as the "show_bonus_card" push does and waits for the screen it opens. */
    inline fun <reified T : Fragment> openBonusCard(): T {
        val app = RuntimeEnvironment.getApplication()
        // The action extra gives the launch intent the same payload the push carries.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("action", "show_bonus_card")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        return awaitScreen(activity)
    }

    inline fun <reified T : Fragment> awaitScreen(activity: MainActivity): T {
        // Reified T lets the instance check run against the fragment type, so the wait ends only
        // once the container's fragment is a T.
        TestBackend.await { activity.supportFragmentManager.findFragmentById(R.id.container) is T }
        return activity.supportFragmentManager.findFragmentById(R.id.container) as T
    }

    fun awaitShown(view: () -> View) = TestBackend.await { view().visibility == View.VISIBLE }

    fun idle() = ShadowLooper.idleMainLooper()
}

/** Robolectric's WebView cannot darken pages; the info page's setting is let through here. */
@org.robolectric.annotation.Implements(androidx.webkit.WebSettingsCompat::class)
class ShadowWebSettingsCompat {
    companion object {
        /**
         * The shadowed method is static on WebSettingsCompat, so the shadow must be a static
         * method too.
         */
        @JvmStatic
        @org.robolectric.annotation.Implementation
        fun setAlgorithmicDarkeningAllowed(settings: android.webkit.WebSettings, allow: Boolean) = Unit
    }
}
