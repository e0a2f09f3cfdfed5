/*
 * Applies a subclass's dialog theme when the fragment is created.
 */
package base

import android.os.Bundle

/**
 * A dialog screen drawn in its own theme.
 */
abstract class ThemedDialogFragment : BaseDialogFragment() {

    /** The dialog's theme; 0 keeps the default dialog theme. */
    open val themeResId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle runs before super.onCreate, so the theme is in place before the dialog is
        // built.
        if (themeResId != 0) setStyle(STYLE_NORMAL, themeResId)
        super.onCreate(savedInstanceState)
    }
}
