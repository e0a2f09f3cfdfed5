/*
 * Each field gets a pair of messages plus a flag that chooses between them.
 */
package eh

import ru.obterel.android.R

/**
 * A card field's error: CVC, expiry, holder or number; an expiry or number error is primary when the
 * field is empty, else its value is invalid.
 */
sealed class ValidationState(private val primary: Int, private val secondary: Int = primary, private val isEmpty: Boolean = true) {
    fun primaryMessageRes(): Int = primary
    fun secondaryMessageRes(): Int = secondary
    /**
     * True means the field is empty and the primary message applies. False means the secondary one
     * applies.
     */
    fun isPrimary(): Boolean = isEmpty

    /**
     * CVC and holder errors use one message for both and always stay primary.
     */
    open class CvcError : ValidationState(R.string.card_error_cvv_empty)
    /**
     * ExpiryError(false) gives isPrimary false, so card_error_date_invalid is the message to show.
     */
    open class ExpiryError(isEmpty: Boolean) : ValidationState(R.string.card_error_date_empty, R.string.card_error_date_invalid, isEmpty)
    open class HolderError : ValidationState(R.string.card_error_holder_empty)
    open class NumberError(isEmpty: Boolean) : ValidationState(R.string.card_error_number_empty, R.string.card_error_number_invalid, isEmpty)

    class CardNumber(isEmpty: Boolean) : NumberError(isEmpty)
    class HolderName : HolderError()
    class ExpDate(isEmpty: Boolean) : ExpiryError(isEmpty)
    class Cvv : CvcError()
}
