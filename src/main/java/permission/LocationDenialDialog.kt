/*
 * Alert shown when location use is refused, with a way to the system settings screen of this app.
 */
package permission

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.obterel.android.R

/**
 * Tells the user that the app may not use the device location and offers the app's settings,
 * where it can be allowed.
 */
class LocationDenialDialog : DialogFragment() {

    /**
     * The positive button opens the system app-details settings for this app, named by a package:
     * URI built from the context's package name; the negative button only closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.location_denial_title)
            .setMessage(R.string.location_denial_message)
            .setPositiveButton(R.string.location_denial_settings) { _, _ ->
                startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null))
                )
            }
            .setNegativeButton(R.string.location_denial_cancel, null)
            .create()
}
