/*
 * LinearLayout that reports the start of each touch gesture to the listener set through
 * setOnBonusBubbleHidden.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/** The checkout's content: a touch anywhere in it hides the bonus bubble. */
class BonusBubbleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var onBubbleHidden: (() -> Unit)? = null

    fun setOnBonusBubbleHidden(listener: () -> Unit) {
        onBubbleHidden = listener
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Interception sees a touch before any child does. Only ACTION_DOWN fires the listener,
        // once per gesture, and calling super lets children still receive the touch.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) onBubbleHidden?.invoke()
        return super.onInterceptTouchEvent(event)
    }
}
