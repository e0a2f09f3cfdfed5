/*
 * Shows a yes/no alert and, through answer, reports the choice as a Boolean fragment result;
 * dismissing without a button reports nothing.
 */
package confirmation

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import ru.obterel.android.R

/** Asks whether to remove the profile from this device; the answer goes to the showing screen. */
class ConfirmationRemoveProfileDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(R.string.remove_profile_question)
        .setPositiveButton(R.string.yes) { _, _ -> answer(true) }
        .setNegativeButton(R.string.no) { _, _ -> answer(false) }
        .create()

    /**
     * The request key and the bundle key are literals kept only here, so the listening screen must
     * repeat both strings exactly.
     */
    private fun answer(confirm: Boolean) = setFragmentResult(
        "ru.goulash.sytyikorol.ConfirmationRemoveProfileDialog.REQUEST_KEY",
        bundleOf("ru.goulash.sytyikorol.ConfirmationRemoveProfileDialog.CONFIRM" to confirm)
    )
}
