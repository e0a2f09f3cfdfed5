/*
 * A solid-color drawable whose intrinsic height comes from a dimension, which decorations read to
 * size the gap.
 */
package vh

import android.content.Context
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import ru.obterel.android.R

/** A thin grey line between list items. */
class DividerDrawable(context: Context) : ColorDrawable(ContextCompat.getColor(context, R.color.mono_300)) {
    private val height = context.resources.getDimensionPixelSize(R.dimen.divider_height)

    override fun getIntrinsicHeight() = height
}
