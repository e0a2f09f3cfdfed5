package insets

import android.view.View
import dev.chrisbanes.insetter.InsetterDsl
import dev.chrisbanes.insetter.applyInsetter

/** Applies the window insets to the view as the block says (Insetter's applyInsetter). */
fun View.applyInsets(build: InsetterDsl.() -> Unit) = applyInsetter(build)
