package vg

/** The info pages the app shows, by their id on the backend. */
enum class InfoPageType(val value: Int) {
    PRIVATE_POLICY(1),
    AGREEMENT(2),
    BONUS_CARD(3);

    companion object {
        /** An unknown id gives the privacy policy. */
        fun fromValue(value: Int): InfoPageType = values().firstOrNull { it.value == value } ?: PRIVATE_POLICY
    }
}
