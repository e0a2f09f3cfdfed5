/*
 * Formats a phone field while it is typed. installOn remembers the field and registers the
 * watcher; afterTextChanged runs the formatter over the text, writes back the result when it
 * differs and puts the cursor at the end.
 */
package watcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import formatter.SpannableTextFormatter

/** Keeps a field's text formatted by its mask while the user types. */
interface PhoneTextWatcher : TextWatcher {
    fun formatter(): SpannableTextFormatter

    fun installOn(editText: EditText)
}

class PhoneTextWatcherImpl(private val formatter: SpannableTextFormatter) : PhoneTextWatcher {

    private var editText: EditText? = null
    /**
     * Guards against re-entry: the replace below fires afterTextChanged again, which returns at
     * once while this is true.
     */
    private var formatting = false

    override fun formatter(): SpannableTextFormatter = formatter

    override fun installOn(editText: EditText) {
        this.editText = editText
        editText.addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        if (formatting || s == null) return
        formatter.insert(s)
        val formatted = formatter.toString()
        if (formatted != s.toString()) {
            formatting = true
            s.replace(0, s.length, formatted)
            formatting = false
        }
        // The cursor goes to the end only when the installed field still holds this Editable, and
        // it moves even when the text was already formatted.
        editText?.takeIf { it.text === s }?.setSelection(s.length)
    }
}
