/*
 * Defaults let a response or member be built without some fields: an empty list, empty strings and
 * nulls.
 */
package xf

/**
 * The banks that take part in the Faster Payments System.
 */
data class SbpMembersResponse(
    val version: String? = null,
    val dictionary: List<Member> = emptyList()
) {

    data class Member(
        val name: String = "",
        val scheme: String = "",
        val packageName: String? = null,
        val logoUrl: String? = null
    )
}
