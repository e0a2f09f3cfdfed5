/*
 * Only sets the underline; since no colour is set, the link keeps the colour of the surrounding
 * text.
 */
package span

import android.text.TextPaint
import android.text.style.ClickableSpan

/** A link inside text, in the text's colour and underlined. */
abstract class TextColorClickableSpan : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
    }
}
