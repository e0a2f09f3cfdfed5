package formatter

/**
 * Puts digits into slots ('_' in the pattern). A number longer than the slots loses its leading
 * country digit. In strict mode the text ends after the last filled slot; otherwise empty slots
 * show as '_'.
 */
open class SpannableTextFormatter(private val slots: String, private var strict: Boolean) : TextFormatter {

    private val slotCount = slots.count { it == SLOT }
    protected var digits: String = ""

    fun setStrictMode(strict: Boolean) {
        this.strict = strict
    }

    override fun insertText(text: CharSequence?) {
        var value = text?.filter { it.isDigit() }?.toString().orEmpty()
        if (value.length > slotCount && (value.startsWith("7") || value.startsWith("8"))) value = value.substring(1)
        digits = limit(value)
    }

    protected open fun limit(value: String): String = value.take(slotCount)

    override fun toUnformattedString(): String = digits

    override fun toString(): String {
        if (digits.isEmpty()) return if (strict) "" else slots
        val out = StringBuilder()
        var next = 0
        for (c in slots) {
            if (c == SLOT) {
                if (next < digits.length) out.append(digits[next++]) else if (strict) break else out.append(SLOT)
            } else {
                if (strict && next >= digits.length) break
                out.append(c)
            }
        }
        return out.toString()
    }

    companion object {
        private const val SLOT = '_'

        fun create(slots: String) = SpannableTextFormatter(slots, false)
    }
}
