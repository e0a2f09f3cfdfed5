package pricing

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.pricing.LevelTextFormatter
import app.pricing.PriceLevel
import ru.obterel.android.R

/** The delivery terms: each price level with its title and terms. */
class PriceLevelsDialog : DialogFragment() {

    private var levels: List<PriceLevel> = emptyList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val formatter = LevelTextFormatter()
        val context = requireContext()
        val text = levels.joinToString("\n") { level ->
            formatter.levelTitle(context, level) + ": " + formatter.describeLevelText(context, level, 0f)
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.delivery_terms_title)
            .setMessage(text)
            .setPositiveButton(R.string.close, null)
            .create()
    }

    companion object {
        /** The levels are not kept in the arguments: a dialog restored after recreation lists none. */
        fun newInstance(levels: List<PriceLevel>) = PriceLevelsDialog().apply { this.levels = levels }
    }
}
