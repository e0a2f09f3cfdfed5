/*
 * Sets up the app's stored state and the backend so that the app starts past onboarding with the
 * token returning, which the backend maps to a user; getOrPut leaves an existing user as it is.
 */
package ru.obterel.android.testing

import backend.ShopState
import org.robolectric.RuntimeEnvironment
import ru.obterel.android.ObterelApplication

/** The app as a returning, signed-in user starts it: the onboarding seen, a session the backend knows. */
fun returningUser() {
    val component = (RuntimeEnvironment.getApplication() as ObterelApplication).getAppComponent()!!
    component.appCache().hasSeenOnboarding = true
    component.credentialStore().token = "returning"
    synchronized(TestBackend.backend.state) { TestBackend.backend.state.users.getOrPut("returning") { ShopState.User() } }
}
