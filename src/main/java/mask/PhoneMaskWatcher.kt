/*
 * A TextWatcher that, after each edit, feeds the field's text to the formatter and writes the
 * formatted text back.
 */
package mask

import android.text.Editable
import formatter.SpannableTextFormatter

/** Reformats the field's text through the formatter after each change. */
class PhoneMaskWatcher(private val formatter: SpannableTextFormatter) : PhoneMask {

    /**
     * Set while the text is being replaced, because replace fires afterTextChanged again; the
     * guard stops that nested call.
     */
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        formatter.insert(s)
        val text = formatter.toString()
        // Leaves the field untouched when it already matches the formatted text.
        if (text == s.toString()) return
        formatting = true
        s.replace(0, s.length, text)
        formatting = false
    }
}
