/*
 * Always one decimal with a Russian comma: 4f gives "4,0", 4.5f gives "4,5".
 */
package util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** A rating as the app shows it: one decimal, "4,5". */
object RatingFormatter {
    fun format(rating: Float): String =
        DecimalFormat("0.0", DecimalFormatSymbols(Locale("ru"))).format(rating.toDouble())
}
