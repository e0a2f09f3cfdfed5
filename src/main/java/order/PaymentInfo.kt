/*
 * Maps the backend's payment codes to payment kinds.
 */
package order

/**
 * Payment kinds by the codes the backend uses.
 */
class PaymentInfo {
    enum class PaymentMethodType(val code: Int) {
        UNDEFINED(0), CASH(1), ONLINE(2), GPAY(3), SBERPAY(4), CASHLESS(5), SBP(6), KASPI_QR(7);

        companion object {
            /**
             * Unknown or null codes give UNDEFINED. For example, 6 gives SBP and 9 gives
             * UNDEFINED.
             */
            fun fromCode(code: Int?): PaymentMethodType = values().firstOrNull { it.code == code } ?: UNDEFINED
        }
    }
}
