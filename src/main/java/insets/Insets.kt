package insets

import android.view.View
import dev.chrisbanes.insetter.InsetterDsl
import dev.chrisbanes.insetter.applyInsetter

/** Pads or moves the view for the system bars, as the insetter's DSL says. */
fun View.applyInsets(build: InsetterDsl.() -> Unit) {
    applyInsetter(build)
}
