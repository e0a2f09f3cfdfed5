/*
 * Overrides without calling super, so no link colour is applied, only the underline.
 */
package spans

import android.text.TextPaint
import android.text.style.ClickableSpan

/** A link inside a text: underlined, in the text's own color. */
abstract class TextColorClickableSpan : ClickableSpan() {
    override fun updateDrawState(paint: TextPaint) {
        paint.isUnderlineText = true
    }
}
