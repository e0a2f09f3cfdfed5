/*
 * Lists the form fields that can be reported as missing, each carrying a string resource id.
 * Because they are data classes, equality goes by that id.
 */
package ru.obterel.android.feature.bonus.registration

import ru.obterel.android.R

sealed interface RegistrationField {
    val fieldName: Int

    data class Phone(override val fieldName: Int = R.string.phone_obterel) : RegistrationField

    data class Name(override val fieldName: Int = R.string.hint_name) : RegistrationField

    data class Email(override val fieldName: Int = R.string.hint_email) : RegistrationField

    data class Gender(override val fieldName: Int = R.string.hint_gender) : RegistrationField

    data class Birthday(override val fieldName: Int = R.string.hint_birthday) : RegistrationField
}
