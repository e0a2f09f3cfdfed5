/*
 * A solid-color line one pixel tall at any density; decorations reserve and fill that height.
 */
package vh

import android.content.Context
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import ru.obterel.android.R

/** The thin line between the rows of a list. */
class SeparatorDrawable(context: Context) : ColorDrawable(ContextCompat.getColor(context, R.color.divider)) {
    override fun getIntrinsicHeight(): Int = 1
}
