/*
 * A date-field mask that attaches to an EditText and exposes the last formatted text.
 */
package inputmask

import android.widget.EditText

/** A mask on a date field: it formats what is typed and gives the formatted value. */
interface DateInputMask {
    fun install(editText: EditText)
    fun formatted(): CharSequence
}
