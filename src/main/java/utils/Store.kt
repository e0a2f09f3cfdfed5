/*
 * Opens the store listing through the store app's scheme, falling back to the web page.
 */
package utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the app's page in the store, where the user rates or updates it. */
fun openAppInStore(context: Context) {
    val id = context.packageName
    try {
        // No NEW_TASK flag here, so the context must be an activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
    } catch (e: ActivityNotFoundException) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
    }
}
