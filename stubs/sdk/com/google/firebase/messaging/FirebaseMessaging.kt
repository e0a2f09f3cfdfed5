// Stand-in for Firebase Cloud Messaging (a push service on Google's servers, not rebuilt here):
// it gives this installation a registration token, made once and kept, as the service would.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor(private val context: Context) {

    /**
     * Done at once with a random UUID here; Firebase's task completes only when its server
     * answers.
     */
    val token: Task<String>
        get() {
            val preferences = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            val token = preferences.getString("token", null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString("token", it).apply() }
            return Tasks.forResult(token)
        }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseMessaging = FirebaseMessaging(FirebaseApp.getInstance().applicationContext)
    }
}
