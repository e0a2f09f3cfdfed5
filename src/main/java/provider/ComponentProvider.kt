/*
 * Lets nested screens reach the component their host builds; hosts may also take touch events.
 */
package provider

import android.view.MotionEvent

/**
 * A screen that builds its own component for the screens inside it.
 */
interface ComponentProvider<T> {
    fun getComponent(): T

    /** Touches on the flow screen; none by default. */
    fun onTouchEvent(event: MotionEvent) = Unit
}
