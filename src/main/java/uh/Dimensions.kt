/*
 * Converts dp to px with the system display density, rounded: 3 dp at density 1.5 gives 5 px.
 */
package uh

import android.content.res.Resources
import kotlin.math.roundToInt

object Dimensions {
    /** These density-independent pixels in screen pixels. */
    fun toPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
