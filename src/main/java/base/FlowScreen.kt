/*
 * Exposes a flow's own router, the holder its navigator binds to, and the container its child
 * screens go into.
 */
package base

import com.github.terrakok.cicerone.NavigatorHolder
import navigation.Router

/**
 * A screen that routes screens of its own: its router and navigator holder show them in its
 * container. BaseFragment attaches the navigator while the screen is resumed.
 */
interface FlowScreen {
    val router: Router

    val holder: NavigatorHolder

    val containerId: Int
}
