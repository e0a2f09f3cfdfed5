package insets

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/** Calls the block with the view and the window insets each time they change. */
fun View.applyInsets(block: (View, WindowInsetsCompat) -> Unit) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        block(view, insets)
        insets
    }
}

/** Pads the view by the system bars on the sides the block names. */
fun View.applyInsets(block: InsetsSides.() -> Unit) {
    val sides = InsetsSides().apply(block)
    val start = Padding(paddingTop, paddingBottom)
    applyInsets { view, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.updatePadding(
            top = start.top + if (sides.top) bars.top else 0,
            bottom = start.bottom + if (sides.bottom) bars.bottom else 0
        )
    }
}

class InsetsSides {
    var top = false
    var bottom = false

    fun padding(top: Boolean = false, bottom: Boolean = false) {
        this.top = top
        this.bottom = bottom
    }
}

private class Padding(val top: Int, val bottom: Int)
