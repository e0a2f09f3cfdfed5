/*
 * Contract for filling a number into slots and reading it back unformatted.
 */
package mask

/** A phone number in its slots, as the mask fields show it. */
interface MaskFormatter {
    fun insertFront(text: CharSequence?)

    fun toUnformattedString(): String

    /** Drops digits typed after the last slot is filled. */
    fun setForbidInputWhenFilled(forbid: Boolean)
}
