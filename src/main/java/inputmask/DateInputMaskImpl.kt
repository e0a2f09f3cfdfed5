/*
 * A TextWatcher that rewrites the field after each change. It keeps only the digits, lays them
 * into the builder's pattern, where each '0' takes a digit, and writes the result back to the
 * field and to value.
 */
package inputmask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import masking.MaskBuilder

/** Puts the typed digits into the builder's pattern (MM/YY), as the user types. */
class DateInputMaskImpl(private val builder: MaskBuilder) : DateInputMask, TextWatcher {
    private var value: CharSequence = ""
    /**
     * Set while the field is rewritten, because replace triggers afterTextChanged again and would
     * loop.
     */
    private var editing = false

    override fun install(editText: EditText) {
        editText.addTextChangedListener(this)
    }

    override fun formatted(): CharSequence = value

    override fun afterTextChanged(s: Editable) {
        if (editing) return
        val digits = s.filter { it.isDigit() }
        val out = StringBuilder()
        var i = 0
        for (c in builder.pattern) {
            // A pattern character is added only while a digit remains, so a separator appears only
            // once a digit follows it. With pattern "00/00", digits "12" give "12" and "123" give
            // "12/3". Digits beyond the pattern are dropped.
            if (i >= digits.length) break
            if (c == '0') out.append(digits[i++]) else out.append(c)
        }
        value = out.toString()
        // Rewriting only on change keeps the cursor still when the text is already formatted.
        if (s.toString() != value) {
            editing = true
            s.replace(0, s.length, value)
            editing = false
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
