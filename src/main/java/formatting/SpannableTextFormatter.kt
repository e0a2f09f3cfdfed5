/*
 * Gathers digits across append calls and lays them into the template's '_' places only when read.
 * toString fills places in order, then either stops at the first empty place and trims trailing
 * separators, or leaves the remaining places as '_'.
 */
package formatting

import colors.InputTemplate

/**
 * Fills a template's places (`_`) with the digits given; with [terminated] the text ends at the
 * last filled place, otherwise the rest of the template follows.
 */
class SpannableTextFormatter(private val template: InputTemplate, private val terminated: Boolean) : TextFormatter {
    private val digits = StringBuilder()

    override fun append(text: String?) {
        // Anything but digits is dropped and null adds nothing; digits only accumulate and are
        // never cleared here.
        text.orEmpty().filter(Char::isDigit).forEach { digits.append(it) }
    }

    override fun toString(): String {
        var pattern = template.pattern
        // Digits beyond the template's places are a country code that the template already holds.
        var rest = digits.toString().takeLast(template.pattern.count { it == '_' })
        val out = StringBuilder()
        for (c in pattern) {
            if (c != '_') {
                out.append(c)
                continue
            }
            if (rest.isEmpty()) {
                if (terminated) break
                out.append(c)
            } else {
                out.append(rest.first())
                rest = rest.drop(1)
            }
        }
        pattern = out.toString()
        // For "+7 (___) ___" with digits "912", terminated gives "+7 (912) ", trimmed to "+7
        // (912"; unterminated gives "+7 (912) ___". With no digits, terminated yields "+7".
        return if (terminated) pattern.trimEnd(' ', '(', '-', ')') else pattern
    }
}
