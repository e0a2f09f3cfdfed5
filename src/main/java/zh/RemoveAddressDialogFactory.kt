/*
 * Creates the remove-address confirmation dialog. Its buttons post a fragment result under a fixed
 * request key, true for remove and false for no, so the showing screen must listen on that same
 * key.
 */
package zh

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import ru.obterel.android.R

/** Asks whether to remove a saved address; the answer goes to the showing screen. */
object RemoveAddressDialogFactory {

    fun create(): DialogFragment = RemoveAddressDialog()

    class RemoveAddressDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
            .setMessage(R.string.remove_address_question)
            .setPositiveButton(R.string.remove) { _, _ -> answer(true) }
            .setNegativeButton(R.string.no) { _, _ -> answer(false) }
            .create()

        // setFragmentResult goes through the dialog's parent fragment manager; closing the dialog
        // without pressing a button posts nothing.
        private fun answer(remove: Boolean) = setFragmentResult(
            "ru.goulash.sytyikorol.remove_address.request_key",
            bundleOf("ru.goulash.sytyikorol.remove_address.result_key" to remove)
        )
    }
}
