/*
 * Opens this package's store listing, app scheme first, web page when no app handles it.
 */
package utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** The app's page in the store, where the user updates it. */
object StoreUtils {
    fun openStore(context: Context) {
        val id = context.packageName
        try {
            // Starts without NEW_TASK, so callers pass an activity context.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }
}
