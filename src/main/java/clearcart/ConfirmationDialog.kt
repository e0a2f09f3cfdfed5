/*
 * Built through newInstance, which stores the product names in the arguments; onCreateDialog reads
 * them back into the message, and each button sends one fragment result under REQUEST_KEY that the
 * showing screen must listen for. Dismissing the dialog without pressing a button sends no result.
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
 * Tells which additional products the order has none of (items) and asks whether to order without
 * them (ARG_SCREEN true) or to choose them (false).
 */
class ConfirmationDialog : DialogFragment() {

    /**
     * requireArguments throws when the dialog was created other than through newInstance.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.free_products_question, requireArguments().getString(ARG_ITEMS)))
            .setPositiveButton(R.string.free_products_continue) { _, _ -> setFragmentResult(REQUEST_KEY, bundleOf(ARG_SCREEN to true)) }
            .setNegativeButton(R.string.free_products_choose) { _, _ -> setFragmentResult(REQUEST_KEY, bundleOf(ARG_SCREEN to false)) }
            .create()

    companion object {
        // Listeners register for this key and read the Boolean under ARG_SCREEN from the result
        // bundle.
        const val REQUEST_KEY = "ru.goulash.sytyikorol.ConfirmationAdditionalProductDialog.REQUEST_KEY"
        const val ARG_SCREEN = "ru.goulash.sytyikorol.ConfirmationAdditionalProductDialog.ARG_SCREEN"
        private const val ARG_ITEMS = "ru.goulash.sytyikorol.ConfirmationAdditionalProductDialog.ARG_ITEMS"

        fun newInstance(items: String) = ConfirmationDialog().apply { arguments = bundleOf(ARG_ITEMS to items) }
    }
}
