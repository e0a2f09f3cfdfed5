/*
 * Wraps one private preferences file in which the push token, a lazily made installation id, the
 * session token and the tester flag each live under a fixed key, so renaming a key loses the
 * stored value. Writes use apply, which updates the in-memory copy at once and saves to disk in
 * the background.
 */
package credentials

import android.content.Context
import java.util.UUID

/**
 * The user's credentials and this installation's ids, kept in shared preferences.
 */
class CredentialStore(context: Context) {

    private val preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE)

    /** The push token that the messaging service gave this installation. */
    fun storeToken(token: String) {
        preferences.edit().putString(KEY_PUSH_TOKEN, token).apply()
    }

    fun pushToken(): String? = preferences.getString(KEY_PUSH_TOKEN, null)

    /** An id of this installation, made once. */
    fun deviceToken(): String {
        // Returns the stored id when present; otherwise it makes a random UUID and stores it, so
        // later calls return the same id.
        preferences.getString(KEY_DEVICE_TOKEN, null)?.let { return it }
        val token = UUID.randomUUID().toString()
        preferences.edit().putString(KEY_DEVICE_TOKEN, token).apply()
        return token
    }

    /** The signed-in user's session token, null when signed out. */
    var token: String?
        get() = preferences.getString(KEY_AUTH_TOKEN, null)
        set(value) = preferences.edit().putString(KEY_AUTH_TOKEN, value).apply()

    /** No one is signed in. */
    fun isGuest(): Boolean = token == null

    fun isTesterModeEnabled(): Boolean = preferences.getBoolean(KEY_TESTER_MODE, false)

    private companion object {
        const val KEY_PUSH_TOKEN = "push_token"
        const val KEY_DEVICE_TOKEN = "device_token"
        const val KEY_AUTH_TOKEN = "auth_token"
        const val KEY_TESTER_MODE = "tester_mode"
    }
}
