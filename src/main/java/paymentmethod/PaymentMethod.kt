/*
 * Holds the payment chosen for the order; name, typeCode and savedType read straight through to
 * title, code and kind, so name follows any change to the mutable title.
 */
package paymentmethod

import ve.PaymentSource

/**
 * The payment chosen for the order: the code of its kind (model.PaymentOption.PaymentType), the
 * cart option it is, and the saved card or saved SBP bank it comes from.
 */
data class PaymentMethod(
    val code: Int,
    var title: String?,
    val description: String?,
    val optionId: String?,
    val enabled: Boolean,
    val selected: Boolean,
    val bankCard: BankCard?,
    val kind: PaymentSource?
) {
    val name: String? get() = title
    val typeCode: Int get() = code
    val savedType: PaymentSource? get() = kind
}
