/*
 * Shows the delivery price levels given to newInstance as an alert, one text line per level. The
 * levels travel in the arguments bundle as a serializable ArrayList, so they survive the fragment
 * being recreated.
 */
package pricing

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.pricing.PriceLevel
import formatting.PriceFormatter
import ru.obterel.android.R

/**
 * The delivery terms: what delivery costs for which order totals.
 */
class DeliveryTermsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast relies on arguments set by newInstance; a missing key or another stored type
        // throws here.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val levels = requireArguments().getSerializable(ARG_LEVELS) as ArrayList<PriceLevel>
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.delivery_terms_title)
            .setMessage(levels.joinToString("\n") { describe(it) })
            .setPositiveButton(R.string.stop_list_ok, null)
            .create()
    }

    private fun describe(level: PriceLevel): String = when (level) {
        is PriceLevel.Step -> {
            // An amount of zero or less shows the free title instead of a formatted price.
            val price = if (level.amount() > 0f) PriceFormatter.format(level.amount()) else getString(R.string.level_title_free)
            getString(R.string.delivery_terms_level, PriceFormatter.format(level.threshold()), price)
        }
        is PriceLevel.Ceiling -> getString(R.string.free_delivery) + PriceFormatter.format(level.amount())
        // Any PriceLevel other than Step, Ceiling and Empty gives an empty line.
        PriceLevel.Empty -> getString(R.string.level_title_free)
        else -> ""
    }

    companion object {
        private const val ARG_LEVELS = "ru.goulash.sytyikorol.DELIVERY_TERMS"

        fun newInstance(levels: List<PriceLevel>) = DeliveryTermsDialog().apply {
            // Copied into an ArrayList, which is Serializable, so the Bundle can hold it.
            arguments = bundleOf(ARG_LEVELS to ArrayList(levels))
        }
    }
}
