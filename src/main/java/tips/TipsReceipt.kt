package tips

/**
 * The receipt of the tips: status "retry" while it is not ready, "ok" with its url.
 */
data class TipsReceipt(
    val status: String? = null,
    val url: String? = null
)
