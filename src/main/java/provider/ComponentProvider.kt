package provider

import android.view.MotionEvent
import navigation.BonusHolder
import navigation.Router
import ru.obterel.android.R

/**
 * A flow screen: it builds its own component for the screens inside it, and shows them in its
 * container through its own router (RegistrationModule sets its navigator while it is resumed).
 */
interface ComponentProvider<T> {
    fun getComponent(): T

    /** The flow's own router. */
    var router: Router

    /** Holds the navigator of the flow's container. */
    var holder: BonusHolder

    val containerId: Int
        get() = R.id.flow_container

    /** Touches on the flow screen; none by default. */
    fun onTouchEvent(event: MotionEvent) = Unit
}
