/*
 * Lets the user tap male or female, returns 1 or 2 as a fragment result under REQUEST_KEY, then
 * closes. The layout is inflated in onCreateView and bound in onViewCreated. The caller must
 * listen on the same fragment manager with REQUEST_KEY and read RESULT_KEY.
 */
package ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import ru.obterel.android.R
import ru.obterel.android.databinding.DialogSelectGenderBinding

/** Asks for the gender; the choice (1 male, 2 female) goes back as a fragment result. */
class SelectGenderDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_select_gender, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogSelectGenderBinding.bind(view)
        binding.genderMale.setOnClickListener { choose(MALE) }
        binding.genderFemale.setOnClickListener { choose(FEMALE) }
    }

    private fun choose(gender: Int) {
        // The result is set before dismiss, so it is still delivered as the dialog goes away;
        // closing the dialog any other way sends nothing.
        parentFragmentManager.setFragmentResult(REQUEST_KEY, bundleOf(RESULT_KEY to gender))
        dismiss()
    }

    companion object {
        const val REQUEST_KEY = "ru.goulash.sytyikorol.SelectGenderDialog.request_key"
        const val RESULT_KEY = "ru.goulash.sytyikorol.SelectGenderDialog.result_key"
        private const val MALE = 1
        private const val FEMALE = 2

        fun newInstance() = SelectGenderDialog()
    }
}
