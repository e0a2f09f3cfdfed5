/*
 * Maps payment data into the types the dialogs and order screens use.
 */
package ch

import javax.inject.Inject
import model.PaymentType
import model.TipItem
import ru.obterel.android.model.PaymentTypeModel

/** The cart's payment option as the payment dialog hands it back. */
class PaymentMapper @Inject constructor() {
    /**
     * Fully qualified because model.PaymentType is imported under the same simple name.
     */
    fun map(type: PaymentType) = payments.PaymentType(type.id, type.kind.code, type.title)

    /** The ways to pay tips. */
    fun map(types: List<PaymentTypeModel>): List<TipItem> =
        types.map { TipItem(TipItem.Type.of(it.type), it.title, it.merchantId, it.gateway) }

    /** An order's payment details as lines to show, null when it has none. */
    fun map(details: Map<String, String>?): List<String>? = details?.map { (name, value) -> "$name: $value" }
}
