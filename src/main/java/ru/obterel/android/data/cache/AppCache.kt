package ru.obterel.android.data.cache

import android.content.Context
import app.network.NetworkModule
import model.UserInfo

/**
 * Values the app keeps between screens and launches.
 */
class AppCache(context: Context) {

    private val preferences = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE)

    /** What the app was launched with (a push or a link); cleared on every process start. */
    fun setLaunchData(data: String?) {
        preferences.edit().putString(KEY_LAUNCH_DATA, data).apply()
    }

    fun getLaunchData(): String? = preferences.getString(KEY_LAUNCH_DATA, null)

    /** The signed-in user as the backend last gave it, null before the first load. */
    var user: UserInfo?
        get() = preferences.getString(KEY_USER, null)?.let { gson.fromJson(it, UserInfo::class.java) }
        set(value) = preferences.edit().putString(KEY_USER, value?.let { gson.toJson(it) }).apply()

    private val gson = NetworkModule.provideGson()

    private companion object {
        const val KEY_LAUNCH_DATA = "launch_data"
        const val KEY_USER = "user"
    }
}
