package provider

import android.view.View
import com.github.terrakok.cicerone.NavigatorHolder
import navigation.Router

/**
 * A screen that builds its own component for the screens inside it, and routes them: its router
 * and navigator holder show them in its container.
 */
interface ComponentProvider<T> {
    fun getComponent(): T

    val router: Router

    val holder: NavigatorHolder

    val containerId: Int
        get() = View.NO_ID
}
