package ru.obterel.android.testing

import org.robolectric.RuntimeEnvironment
import ru.obterel.android.ObterelApplication

/** The app as a returning, signed-in user starts it: the onboarding seen, a session kept. */
fun returningUser() {
    val component = (RuntimeEnvironment.getApplication() as ObterelApplication).getAppComponent()!!
    component.appCache().hasSeenOnboarding = true
    component.credentialStore().token = "returning"
}
