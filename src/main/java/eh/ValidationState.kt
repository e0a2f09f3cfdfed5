package eh

import ru.obterel.android.R

/**
 * A card field's error: Plain (CVV), Choice (expiry), Message (holder) and ChoiceAlt (number); a
 * Choice is primary when the field is empty, else its value is invalid.
 */
sealed class ValidationState(private val primary: Int, private val secondary: Int = primary, private val isEmpty: Boolean = true) {
    fun primaryMessageRes(): Int = primary
    fun secondaryMessageRes(): Int = secondary
    fun isPrimary(): Boolean = isEmpty

    open class Plain : ValidationState(R.string.card_error_cvv_empty)
    open class Choice(isEmpty: Boolean) : ValidationState(R.string.card_error_date_empty, R.string.card_error_date_invalid, isEmpty)
    open class Message : ValidationState(R.string.card_error_holder_empty)
    open class ChoiceAlt(isEmpty: Boolean) : ValidationState(R.string.card_error_number_empty, R.string.card_error_number_invalid, isEmpty)

    class CardNumber(isEmpty: Boolean) : ChoiceAlt(isEmpty)
    class HolderName : Message()
    class ExpDate(isEmpty: Boolean) : Choice(isEmpty)
    class Cvv : Plain()
}
