/*
 * Sends Float and Double prices alike to utils.PriceFormatter.formatPrice, so screens can format
 * either type through one object.
 */
package formatting

/**
 * Prices as the app shows them: whole roubles with a space between thousands, kopecks only when
 * there are any ("1 250 ₽", "99,50 ₽"), as utils.PriceFormatter writes them with the rouble sign.
 */
object PriceFormatter {
    fun format(price: Float): String = utils.PriceFormatter.formatPrice(price)

    fun format(price: Double): String = utils.PriceFormatter.formatPrice(price)
}
