/*
 * Pads views by system-bar insets through applyInsetter and dims views while pressed; each block
 * sets SystemBars or TouchFeedback fields before use.
 */
package v4

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import dev.chrisbanes.insetter.applyInsetter

/** Which system bars a view keeps clear of. */
class SystemBars {
    /**
     * Both sides are on by default; a block switches either off.
     */
    var top = true
    var bottom = true
}

/** Pads the view by the system bars' insets; the block can leave out a side. */
fun applyInsets(view: View, configure: SystemBars.() -> Unit) {
    val bars = SystemBars().apply(configure)
    view.applyInsetter {
        type(statusBars = bars.top, navigationBars = bars.bottom) { padding() }
    }
}

/** A toolbar: kept clear of the status bar. */
fun View.setup(configure: SystemBars.() -> Unit) = applyInsets(this) {
    // Set before configure, so the block may turn bottom back on.
    bottom = false
    configure()
}

/** How a view answers a touch. */
class TouchFeedback {
    var pressedAlpha = 0.6f
}

/** Dims the view while it is pressed; its clicks work as before. */
@SuppressLint("ClickableViewAccessibility")
fun View.setTouchFeedback(configure: TouchFeedback.() -> Unit) {
    val feedback = TouchFeedback().apply(configure)
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.alpha = feedback.pressedAlpha
            // CANCEL also restores alpha, e.g. when a scrolling parent takes over the gesture.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.alpha = 1f
        }
        // Returning false leaves the event to the view, so clicks still fire.
        false
    }
}
