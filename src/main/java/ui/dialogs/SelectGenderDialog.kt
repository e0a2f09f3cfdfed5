package ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import ru.obterel.android.R

/** Lets the user pick a gender: 1 male, 2 female; the choice goes to the showing screen. */
class SelectGenderDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val genders = arrayOf(getString(R.string.gender_male), getString(R.string.gender_female))
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.gender_title)
            .setItems(genders) { _, which ->
                setFragmentResult(
                    "ru.goulash.sytyikorol.SelectGenderDialog.request_key",
                    bundleOf("ru.goulash.sytyikorol.SelectGenderDialog.result_key" to which + 1)
                )
            }
            .create()
    }

    companion object {
        fun newInstance() = SelectGenderDialog()
    }
}
