/*
 * Adds press feedback to a view through its touch listener. The view shrinks to 96 percent over 80
 * ms when pressed, and grows back when released.
 */
package animation

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Shrinks the view a little while it is pressed; onRelease runs once it is let go. Taps still reach
 * the view's click listener.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.applyAnimation(onRelease: () -> Unit) {
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.animate().scaleX(0.96f).scaleY(0.96f).setDuration(80).start()
            // A cancel also restores the size and runs onRelease, for example when a scrolling
            // parent takes over the gesture.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                view.animate().scaleX(1f).scaleY(1f).setDuration(80).withEndAction(onRelease).start()
        }
        // Returning false leaves the event unconsumed, so the view's own press and click handling
        // still runs.
        false
    }
}
