/*
 * Describes a tip payment method whose Type converts to and from its text code.
 */
package model

/**
 * A way to pay tips: a card online, or Google Pay with its gateway and merchant.
 */
data class TipItem(
    val type: Type,
    val title: String,
    val merchantId: String? = null,
    val gateway: String? = null
) {
    enum class Type(private val code: String) {
        CARD("card"),
        GPAY("google_pay");

        /**
         * Returns the code, so a string template gives "card" or "google_pay" rather than the
         * constant name.
         */
        override fun toString() = code

        companion object {
            /**
             * A code matching no entry falls back to CARD, so "google_pay" gives GPAY and null or
             * any other text gives CARD.
             */
            fun of(code: String?): Type = values().firstOrNull { it.code == code } ?: CARD
        }
    }
}
