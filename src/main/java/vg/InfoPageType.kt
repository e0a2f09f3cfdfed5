/*
 * Page ids to types; fromValue turns any unknown id into PRIVATE_POLICY.
 */
package vg

/** The info pages that info/page/{id} serves, by id. */
enum class InfoPageType(val value: Int) {
    PRIVATE_POLICY(1),
    AGREEMENT(2),
    BONUS_CARD(3);

    companion object {
        fun fromValue(value: Int): InfoPageType = values().firstOrNull { it.value == value } ?: PRIVATE_POLICY
    }
}
