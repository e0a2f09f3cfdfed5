/*
 * Feeds each window insets to block and passes them on unchanged.
 */
package util

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Calls block with this view and each window insets it receives, and asks for them now. */
fun View.doOnApplyWindowInsets(block: (View, WindowInsetsCompat) -> Unit) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        block(view, insets)
        insets
    }
    // Requests a pass now instead of waiting for the next insets change.
    ViewCompat.requestApplyInsets(this)
}
