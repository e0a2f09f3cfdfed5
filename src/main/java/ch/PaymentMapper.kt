package ch

import javax.inject.Inject
import model.PaymentType

/** The cart's payment option as the payment dialog hands it back. */
class PaymentMapper @Inject constructor() {
    fun map(type: PaymentType) = payments.PaymentType(type.id, type.kind.code, type.title)
}
