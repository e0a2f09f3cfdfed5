package firebase

import android.content.Context
import com.google.firebase.FirebaseApp

object FirebaseInitializer {
    fun initialize(context: Context) {
        FirebaseApp.initializeApp(context)
    }
}
