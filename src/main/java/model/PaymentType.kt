/*
 * Describes a payment choice by id, kind, title and icon; each Kind carries the same codes, 0 to
 * 7, as PaymentOption.PaymentType.
 */
package model

/**
 * A way to pay that the cart offers.
 */
data class PaymentType(
    val id: String = "",
    val kind: Kind = Kind.UNDEFINED,
    val title: String = "",
    val icon: String? = null,
    val enabled: Boolean = true
) {
    enum class Kind(val code: Int) {
        UNDEFINED(0),
        CASH(1),
        ONLINE(2),
        GPAY(3),
        SBERPAY(4),
        CASHLESS(5),
        SBP(6),
        KASPI_QR(7)
    }
}
