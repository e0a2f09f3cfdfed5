/*
 * Each subclass carries its field's name for the message. As plain classes, instances compare by
 * identity, so match them by type with is.
 */
package eh

import androidx.annotation.StringRes
import ru.obterel.android.R

/** A field of the bonus card form that is still empty, with its name for the message. */
sealed class RegistrationField(@StringRes val titleRes: Int) {
    class Email : RegistrationField(R.string.hint_email)
    class Phone : RegistrationField(R.string.phone_obterel)
    class Name : RegistrationField(R.string.hint_name)
    class BirthDate : RegistrationField(R.string.hint_birthday)
}
