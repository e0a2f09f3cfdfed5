package formatting

/** The app's locale's formats. */
object AppLocaleProvider {
    /** The card expiry pattern: two digits of the month, two of the year. */
    fun expiryDateFormat(): String = "[00]/[00]"
}
