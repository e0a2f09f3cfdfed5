/*
 * The address editor shows one of these when street or house is blank.
 */
package ru.obterel.android.feature.burger.address.dialog.edit

/** A field an address cannot be saved without is empty. */
sealed class EditAddressError {
    object HouseError : EditAddressError()

    object StreetError : EditAddressError()
}
