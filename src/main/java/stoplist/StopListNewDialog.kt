/*
 * Shows a dialog listing cart items with their counts. create stores the items and the canContinue
 * flag in the arguments, and onCreateDialog reads both back, so the dialog survives recreation.
 * Its one button only closes it.
 */
package stoplist

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import java.io.Serializable
import ru.obterel.android.R

/**
 * Lists the cart items that the chosen restaurant cannot make now.
 */
class StopListNewDialog : DialogFragment() {

    /**
     * Serializable so the list can travel in the arguments bundle.
     */
    data class StopItem(val title: String, val count: Int) : Serializable

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val items = requireArguments().getSerializable(ARG_ITEMS) as ArrayList<StopItem>
        // Without a way on, the user has to acknowledge the list.
        isCancelable = requireArguments().getBoolean(ARG_CAN_CONTINUE)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.stop_list_title)
            .setMessage(items.joinToString("\n") { "${it.title} × ${it.count}" })
            .setPositiveButton(R.string.stop_list_ok, null)
            .create()
    }

    companion object {
        private const val ARG_ITEMS = "ru.goulash.sytyikorol.STOP_LIST"
        private const val ARG_CAN_CONTINUE = "ru.goulash.sytyikorol.STOP_LIST_CAN_CONTINUE"

        fun create(items: List<StopItem>, canContinue: Boolean) = StopListNewDialog().apply {
            // Copies the items into an ArrayList, the type that the cast in onCreateDialog
            // expects.
            arguments = bundleOf(ARG_ITEMS to ArrayList(items), ARG_CAN_CONTINUE to canContinue)
        }
    }
}
