package gh

import android.content.Context
import androidx.core.content.ContextCompat
import javax.inject.Inject
import ru.obterel.android.R

/** The app's colours, for the views drawn in code. */
class ColorPalette @Inject constructor(private val context: Context) {
    val divider: Int get() = ContextCompat.getColor(context, R.color.divider)

    val cardBackground: Int get() = ContextCompat.getColor(context, R.color.card_background)
}
