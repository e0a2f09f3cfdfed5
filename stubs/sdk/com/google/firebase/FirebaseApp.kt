// Stand-in for the Firebase SDK's app object (Google's services can't be reached here): it only
// keeps the application context for the other Firebase stand-ins.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var instance: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp =
            FirebaseApp(context.applicationContext).also { instance = it }

        @JvmStatic
        fun getInstance(): FirebaseApp = checkNotNull(instance) { "FirebaseApp is not initialized" }
    }
}
