/*
 * Shows a yes/no question and posts the answer as a fragment result. The listener has to register
 * with REQUEST_KEY on the same fragment manager.
 */
package clearcart

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import ru.obterel.android.R

/**
 * Asks whether to empty the cart: the answer goes back under REQUEST_KEY, true in RESULT_KEY only
 * for "clear".
 */
class ClearCartDialog : DialogFragment() {

    /**
     * Only the two buttons post a result; closing by back or by a tap outside posts nothing.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.clear_cart_question)
            .setPositiveButton(R.string.clear_cart_yes) { _, _ -> setFragmentResult(REQUEST_KEY, bundleOf(RESULT_KEY to true)) }
            .setNegativeButton(R.string.clear_cart_no) { _, _ -> setFragmentResult(REQUEST_KEY, bundleOf(RESULT_KEY to false)) }
            .create()

    companion object {
        // Listeners have to use this exact value, so changing it means changing every place that
        // listens for it.
        const val REQUEST_KEY = "ru.goulash.sytyikorol.request_key"
        const val RESULT_KEY = "result_key"

        fun newInstance() = ClearCartDialog()
    }
}
