/*
 * Suggests cash sums; a null or empty banknote list uses the defaults.
 */
package utils

/**
 * The sums a customer may pay cash with to get change: for each banknote, the smallest number of
 * those banknotes that covers the amount, above the amount itself, smallest first.
 */
object ChangeCalculator {

    private val DEFAULT_BANKNOTES = listOf(100, 500, 1000, 2000, 5000)
    private const val MAX_OPTIONS = 4

    /**
     * Amount 1234 maps to 1300, 1500, 2000, 2000, 5000, deduplicated to four. A note equal to the
     * amount steps up: 1000 gives 2000.
     */
    fun getChangeOptions(amount: Int, banknotes: List<Int>?): List<Int> =
        (banknotes?.takeIf { it.isNotEmpty() } ?: DEFAULT_BANKNOTES)
            .filter { it > 0 }
            .map { note -> (amount / note + 1) * note }
            .distinct()
            .sorted()
            .take(MAX_OPTIONS)
}
