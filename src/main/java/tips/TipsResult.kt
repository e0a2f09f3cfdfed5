package tips

/**
 * The answer to a tips payment; redirectUrl is set when the payment needs another step.
 */
data class TipsResult(
    val success: Boolean = false,
    val redirectUrl: String? = null
)
