/*
 * Caps the text at max characters as it is typed.
 */
package watchers

import android.text.Editable
import android.text.TextWatcher

/** Cuts what is typed to [max] characters. */
class MaxLengthWatcher(private val max: Int) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        // With max 5 and 7 characters, this deletes indexes 5 to 7; the delete fires this method
        // again at length 5, which then does nothing.
        if (s.length > max) s.delete(max, s.length)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
