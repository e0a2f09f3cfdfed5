/*
 * Checks a message for a link before a phone number, so a text containing both yields the link.
 */
package th

/** What a tap on a chat message asks for: to open a link or to call a phone number. */
object MessageAction {
    enum class Kind { URL, PHONE }

    private val URL = Regex("https?://\\S+")
    /**
     * An optional +, a digit, then eight or more digits, spaces, brackets or dashes, and a closing
     * digit: ten characters at least.
     */
    private val PHONE = Regex("\\+?\\d[\\d\\s()-]{8,}\\d")

    /** The link or the phone number in a message's text, null when it has neither. */
    fun of(text: String?): Pair<Kind, String?>? {
        if (text == null) return null
        URL.find(text)?.let { return Kind.URL to it.value }
        PHONE.find(text)?.let { return Kind.PHONE to it.value }
        return null
    }
}
