package ru.obterel.android.view.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import items.StopListItem
import ru.obterel.android.R

/**
 * The products that can't be had now, with a choice: go on without them (true) or not (false).
 */
class StopListDialog : DialogFragment() {

    private var onResult: ((Boolean) -> Unit)? = null

    fun setOnResultListener(listener: (Boolean) -> Unit) {
        onResult = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val items = args.getSerializable(ARG_ITEMS) as ArrayList<Item>
        val lines = items.joinToString("\n") { getString(R.string.stop_list_line, it.name, it.count) }
        return AlertDialog.Builder(requireContext())
            .setMessage(args.getString(ARG_MESSAGE) + "\n\n" + lines)
            .setPositiveButton(args.getString(ARG_POSITIVE)) { _, _ -> onResult?.invoke(true) }
            .setNegativeButton(args.getString(ARG_NEGATIVE)) { _, _ -> onResult?.invoke(false) }
            .create()
    }

    private data class Item(val name: String, val count: Int) : java.io.Serializable

    companion object {
        private const val ARG_MESSAGE = "ru.goulash.sytyikorol.STOP_LIST.MESSAGE"
        private const val ARG_ITEMS = "ru.goulash.sytyikorol.STOP_LIST.ITEMS"
        private const val ARG_NEGATIVE = "ru.goulash.sytyikorol.STOP_LIST.NEGATIVE"
        private const val ARG_POSITIVE = "ru.goulash.sytyikorol.STOP_LIST.POSITIVE"

        fun newInstance(message: String, items: List<StopListItem>, negative: String, positive: String) = StopListDialog().apply {
            arguments = bundleOf(
                ARG_MESSAGE to message,
                ARG_ITEMS to ArrayList(items.map { Item(it.name.orEmpty(), it.count) }),
                ARG_NEGATIVE to negative,
                ARG_POSITIVE to positive
            )
        }
    }
}
