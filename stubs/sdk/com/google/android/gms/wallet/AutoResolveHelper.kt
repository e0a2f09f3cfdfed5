// Stand-in for Google Pay's sheet launcher (play-services-wallet; Google Pay is a payment service,
// not rebuilt here): it shows nothing, so no payment comes back.
package com.google.android.gms.wallet

import android.app.Activity
import com.google.android.gms.tasks.Task

object AutoResolveHelper {
    @JvmStatic
    fun <T> resolveTask(task: Task<T>, activity: Activity, requestCode: Int) = Unit
}
