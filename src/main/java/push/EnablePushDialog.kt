/*
 * Alert whose positive button opens the system notification settings for this app, naming the app
 * by the package extra; the other button only closes it.
 */
package push

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.obterel.android.R

/** After a refused notification permission: why order pushes matter, and the way to the settings. */
class EnablePushDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.enable_push_message)
            .setPositiveButton(R.string.enable_push_settings) { _, _ ->
                startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
                )
            }
            .setNegativeButton(R.string.enable_push_later, null)
            .create()

    companion object {
        // Takes no arguments; the dialog needs nothing but its context.
        fun newInstance() = EnablePushDialog()
    }
}
