/*
 * Describes a payment choice whose type is looked up from a numeric code.
 */
package model

/**
 * A way to pay that the cart offers.
 */
data class PaymentOption(
    val id: String? = null,
    val type: PaymentType = PaymentType.UNDEFINED,
    val title: String? = null,
    val description: String? = null,
    val enabled: Boolean = true
) {

    enum class PaymentType(val code: Int) {
        UNDEFINED(0),
        CASH(1),
        ONLINE(2),
        GPAY(3),
        SBERPAY(4),
        CASHLESS(5),
        SBP(6),
        KASPI_QR(7);

        companion object {
            /**
             * A code matching no entry falls back to UNDEFINED; for example, 6 gives SBP, while 9
             * or null gives UNDEFINED.
             */
            fun fromCode(code: Int?): PaymentType = values().firstOrNull { it.code == code } ?: UNDEFINED
        }
    }
}
