/*
 * Holds a digits pattern and a lenient flag.
 */
package masking

/** A digits mask: each 0 in [pattern] takes one digit, other characters are put in as typed. */
class MaskBuilder private constructor(val pattern: String) {
    var lenient = false
        private set

    fun setLenient(value: Boolean) {
        lenient = value
    }

    companion object {
        /**
         * Square brackets are removed, so "[000]-00" becomes "000-00".
         */
        fun create(pattern: String) = MaskBuilder(pattern.replace("[", "").replace("]", ""))
    }
}
