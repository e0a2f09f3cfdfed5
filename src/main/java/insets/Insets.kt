/*
 * View helpers for window insets: an Insetter DSL shortcut and a plain insets listener.
 */
package insets

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import dev.chrisbanes.insetter.InsetterDsl
import dev.chrisbanes.insetter.applyInsetter

/** Applies the window insets to the view as the block says (Insetter's applyInsetter). */
fun View.applyInsets(build: InsetterDsl.() -> Unit) = applyInsetter(build)

/** Pads the view by the status bar (top) or the navigation bar (bottom). */
fun InsetterDsl.padding(top: Boolean = false, bottom: Boolean = false) =
    type(statusBars = top, navigationBars = bottom) { padding(top = top, bottom = bottom) }

/** Calls the block with the view and the window insets each time they change. */
fun View.applyInsets(block: (View, WindowInsetsCompat) -> Unit) {
    // A view holds one such listener, so this replaces any listener set on it earlier.
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        block(view, insets)
        // The insets are returned unconsumed, so child views still receive them.
        insets
    }
}
