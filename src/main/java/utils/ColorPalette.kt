/*
 * Resolves its colors once, at construction, from the injected context's resources.
 */
package utils

import android.content.Context
import androidx.core.content.ContextCompat
import javax.inject.Inject
import ru.obterel.android.R

/** The app's colors as the screens paint with them. */
class ColorPalette @Inject constructor(context: Context) {
    /**
     * An ARGB color int, not a resource id.
     */
    val card: Int = ContextCompat.getColor(context, R.color.bonus_card)
}
