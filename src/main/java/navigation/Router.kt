package navigation

import com.github.terrakok.cicerone.Screen

/**
 * The app's router: Cicerone's, with the app's own commands.
 */
open class Router : com.github.terrakok.cicerone.Router() {

    /** Opens the screen as the only one, dropping the current stack. */
    fun navigate(screen: Screen) = newRootScreen(screen)

    /** Opens the screen on top of the current stack. */
    fun forward(screen: Screen) = navigateTo(screen)

    /** Closes the current screen, under the name many screens use. */
    fun back() = exit()
}
