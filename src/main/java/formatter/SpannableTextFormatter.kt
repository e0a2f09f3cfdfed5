/*
 * Keeps at most as many digits as the mask has '_' slots and lays them into the mask when read.
 * insert replaces the kept digits, and drops the prefix's own digits when the text already starts
 * with the prefix, so a pasted formatted number is not shifted. toString walks the mask and stops
 * at the first slot with no digit left. setAutoFormat only changes where that output ends.
 */
package formatter

/**
 * A text mask: the characters of slots are kept as they are, each '_' takes the next digit. For
 * the phone slots "+7 (___) ___-__-__", inserting "9123456789" gives "+7 (912) 345-67-89" and the
 * unformatted string "+79123456789".
 */
class SpannableTextFormatter private constructor(private val slots: String) {

    /**
     * Everything before the first '_', e.g. "+7 (" for the phone mask; the whole mask when it has
     * no slot.
     */
    private val prefix = slots.substringBefore(SLOT)
    /**
     * Upper bound on kept digits: ten for the phone mask.
     */
    private val capacity = slots.count { it == SLOT }
    private var digits = ""
    private var autoFormat = false

    /** With auto format on, the fixed characters after the last digit are shown as well. */
    fun setAutoFormat(autoFormat: Boolean) {
        this.autoFormat = autoFormat
    }

    /** Puts text into the slots: its digits, less the prefix's own digits when text starts with it. */
    fun insert(text: CharSequence) {
        val all = text.filter(Char::isDigit).toString()
        val prefixDigits = prefix.filter(Char::isDigit)
        // For "+7 (912" the digits are "7912" and the text starts with "+7 (", so own is "912". A
        // bare "9123456789" does not start with the prefix and keeps all ten. A prefix without
        // digits strips nothing.
        val own = if (text.startsWith(prefix.trim()) && prefixDigits.isNotEmpty()) all.removePrefix(prefixDigits) else all
        // Digits beyond capacity are dropped, and each call replaces what was kept rather than
        // adding to it.
        digits = own.take(capacity)
    }

    fun clear() {
        digits = ""
    }

    fun filledSlots(): Int = digits.length

    /** The prefix and the digits, without the mask's other characters. */
    fun toUnformattedString(): String = prefix.filter { it == '+' || it.isDigit() } + digits

    override fun toString(): String {
        val result = StringBuilder()
        var next = 0
        for (char in slots) {
            if (char == SLOT) {
                if (next == digits.length) break
                result.append(digits[next++])
            } else {
                // With digits "912" the output stops at "+7 (912"; with auto format the ") " is
                // added before the next empty slot ends it. With no digits at all, next > 0 fails,
                // so the fixed prefix "+7 (" is still shown.
                if (next == digits.length && next > 0 && !autoFormat) break
                result.append(char)
            }
        }
        return result.toString()
    }

    companion object {
        private const val SLOT = '_'

        fun create(slots: String) = SpannableTextFormatter(slots)
    }
}
