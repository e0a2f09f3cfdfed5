package response

/**
 * The ways the customer can sign in.
 */
data class RegisterTypesResponse(
    val types: List<String> = emptyList()
)
