/*
 * Formats numbers in Russian style with plain-space grouping; the variants differ only in whether
 * the rouble sign is added.
 */
package utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Money as the app shows it: whole roubles grouped by thousands ("1 234"), kopecks only when
 * there are any; formatPrice adds the rouble sign.
 */
object PriceFormatter {

    /**
     * A fresh formatter per call avoids sharing a DecimalFormat, which is not thread-safe.
     */
    private fun formatter() = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale("ru")).apply {
        // A plain space replaces the locale's own grouping character.
        groupingSeparator = ' '
        decimalSeparator = ','
    })

    /**
     * 1234.5 gives "1 234,5"; 1234 gives "1 234"; 0.126 rounds to "0,13".
     */
    fun format(value: Number): String = formatter().format(value.toDouble())

    fun formatPrice(value: Number): String = format(value) + " ₽"

    fun formatFloat(value: Float): String = format(value)

    /** A whole amount without a currency sign, e.g. a bonus balance. */
    fun formatAmount(value: Int): String = format(value)

    fun formatBonus(value: Number): String = format(value)

    fun formatDelivery(value: Number): String = formatPrice(value)

    /** The banknote the change is given from. */
    fun formatChange(value: Number): String = formatPrice(value)
}
