/*
 * Shows the repeat question and posts the answer as a fragment result to the parent fragment
 * manager, where a listener registered for the key gets a bundle holding the answer under that
 * same key.
 */
package repeatorder

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import ru.obterel.android.R

/**
 * Asks whether to put the order's products into the cart again: the answer goes to the
 * "repeat_order" result, 1 for yes and 2 for no.
 */
class RepeatOrderDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.repeat_order_title)
            .setMessage(R.string.repeat_order_message)
            .setPositiveButton(R.string.repeat_order_confirm) { _, _ -> answer(1) }
            .setNegativeButton(R.string.repeat_order_cancel) { _, _ -> answer(2) }
            .create()

    /**
     * Both buttons go through here, and the alert closes itself after either one.
     */
    private fun answer(value: Int) {
        parentFragmentManager.setFragmentResult(KEY, bundleOf(KEY to value))
    }

    companion object {
        /**
         * Used both as the result key and as the bundle's int key, so a reader looks it up twice
         * under the same name.
         */
        private const val KEY = "repeat_order"

        fun newInstance() = RepeatOrderDialog()
    }
}
