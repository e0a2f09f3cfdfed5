/*
 * Describes a stop-listed product and parses its type string into StopListItemType.
 */
package items

/** A product the stop list names: why it can't be had (type) and how many were asked for. */
data class StopListItem(
    val id: Int,
    val name: String?,
    val count: Int,
    val type: StopListItemType
)

enum class StopListItemType(val value: String?) {
    STOP("stop"),
    REMOVED("removed");

    companion object {
        /**
         * Matches on value, and unknown or null strings fall back to STOP; for example "removed"
         * gives REMOVED and null gives STOP.
         */
        fun fromValue(value: String?): StopListItemType = values().firstOrNull { it.value == value } ?: STOP
    }
}
