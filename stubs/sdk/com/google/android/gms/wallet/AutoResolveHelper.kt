// Stand-in for Google Pay's sheet launcher (play-services-wallet; Google Pay is a payment service,
// not rebuilt here): it shows nothing and pays nothing; the activity hears, under the request
// code, that the payment did not go through, as Google Pay answers a task that failed.
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task

object AutoResolveHelper {
    const val RESULT_ERROR = 1

    @JvmStatic
    fun <T> resolveTask(task: Task<T>, activity: Activity, requestCode: Int) {
        // The task is ignored: a successful one also ends as RESULT_ERROR, not Google Pay's
        // RESULT_OK.
        val onResult = Activity::class.java.getDeclaredMethod(
            "onActivityResult", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Intent::class.java
        ).apply { isAccessible = true }
        Handler(Looper.getMainLooper()).post { onResult.invoke(activity, requestCode, RESULT_ERROR, null) }
    }
}
