package ru.obterel.android.data.cache

import android.content.Context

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

    private companion object {
        const val KEY_LAUNCH_DATA = "launch_data"
    }
}
