package formatter

/** Text put into slots: "+7 (___) ___-__-__" takes the digits of a phone number. */
interface TextFormatter {
    /** Replaces the content with the digits of the text. */
    fun insertText(text: CharSequence?)

    /** The digits only. */
    fun toUnformattedString(): String

    /** The slots filled with the digits. */
    override fun toString(): String
}
