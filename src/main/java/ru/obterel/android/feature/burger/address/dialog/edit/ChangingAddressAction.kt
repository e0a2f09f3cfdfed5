package ru.obterel.android.feature.burger.address.dialog.edit

/** Why an address's details can't be taken as they are. */
sealed class ChangingAddressAction {
    /** The flat is empty, and the address is no private house. */
    object ChangeFlatActionException : ChangingAddressAction()
}
