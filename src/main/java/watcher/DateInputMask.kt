/*
 * Contract for a mask that formats a TextView's text; installOn attaches it.
 */
package watcher

import android.widget.TextView
import mask.MaskFormatter

/** A mask that keeps a field's text in its slots. */
interface DateInputMask {
    val mask: MaskFormatter

    fun installOn(view: TextView)
}
