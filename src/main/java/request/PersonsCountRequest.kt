/*
 * Request body carrying a single count, the number of persons.
 */
package request

data class PersonsCountRequest(
    val count: Int
)
