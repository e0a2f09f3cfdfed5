/*
 * Asks whether to update the app and reports the answer as a fragment result under
 * "NewUpdateHomeDialog.REQUEST_KEY". The bundle carries the boolean answer and the source string
 * from newInstance, so one listener can tell which screen asked.
 */
package ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import ru.obterel.android.R

/**
 * A new version of the app is out: "NewUpdateHomeDialog.RESULT_KEY" is true when the user goes to
 * update it.
 */
class NewUpdateHomeDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.update_app_message)
            .setPositiveButton(R.string.update_app_confirm) { _, _ -> answer(true) }
            .setNegativeButton(R.string.update_app_later) { _, _ -> answer(false) }
            .create()

    /**
     * Dismissing the dialog without pressing a button sends no result at all.
     */
    private fun answer(update: Boolean) {
        parentFragmentManager.setFragmentResult(
            "NewUpdateHomeDialog.REQUEST_KEY",
            bundleOf("NewUpdateHomeDialog.RESULT_KEY" to update, ARG_SOURCE to requireArguments().getString(ARG_SOURCE))
        )
    }

    companion object {
        private const val ARG_SOURCE = "NewUpdateHomeDialog.SOURCE"

        /** source: the screen that asks. */
        fun newInstance(source: String) = NewUpdateHomeDialog().apply { arguments = bundleOf(ARG_SOURCE to source) }
    }
}
