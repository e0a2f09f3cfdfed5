package gh

import android.content.Context
import androidx.core.content.ContextCompat
import javax.inject.Inject
import ru.obterel.android.R

/** The colours that screens paint by state. */
class ColorPalette @Inject constructor(private val context: Context) {

    /** The colour of an order's status: red for cancelled, green for delivered, the brand's while under way. */
    fun orderStatus(isCancelled: Boolean, isFinished: Boolean): Int = ContextCompat.getColor(
        context,
        when {
            isCancelled -> R.color.color_red
            isFinished -> R.color.color_green
            else -> R.color.brand
        }
    )
}
