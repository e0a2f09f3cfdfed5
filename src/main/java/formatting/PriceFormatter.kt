package formatting

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Prices as the app shows them: whole roubles with a space between thousands, kopecks only when
 * there are any ("1 250 ₽", "99,50 ₽").
 */
object PriceFormatter {
    private val format = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale("ru")).apply { groupingSeparator = ' ' })

    fun format(price: Float): String = format(price.toDouble())

    fun format(price: Double): String = "${synchronized(format) { format.format(price) }} ₽"
}
