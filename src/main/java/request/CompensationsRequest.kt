package request

/**
 * The compensations applied to the cart; an empty list removes them all.
 */
data class CompensationsRequest(
    val ids: List<Int> = emptyList()
)
