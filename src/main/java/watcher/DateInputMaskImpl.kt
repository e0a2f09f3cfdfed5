/*
 * Applies the mask whenever a field's text changes: installOn registers the watcher, and
 * afterTextChanged rewrites the text with the mask's rendering.
 */
package watcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import mask.MaskFormatter

/** Reformats the field's text through the mask after each change. */
class DateInputMaskImpl(override val mask: MaskFormatter) : DateInputMask, TextWatcher {

    /**
     * True while this watcher replaces the text, so the afterTextChanged that the replace itself
     * triggers returns at once instead of formatting again.
     */
    private var formatting = false

    override fun installOn(view: TextView) {
        view.addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        mask.insertFront(s)
        val text = mask.toString()
        // Text already in masked form is left untouched, which avoids a needless replace and its
        // extra change event.
        if (text == s.toString()) return
        formatting = true
        s.replace(0, s.length, text)
        formatting = false
    }
}
