/*
 * Ties one navigator to the shared NavigatorHolder: resume installs it and pause removes it, so
 * the two calls should alternate with the activity's lifecycle.
 */
package ru.obterel.android.view.base

import com.github.terrakok.cicerone.Navigator
import com.github.terrakok.cicerone.NavigatorHolder

/**
 * Attaches the activity's navigator while it is resumed; commands sent meanwhile wait for it.
 */
class PauseResumeHandler(
    private val navigatorHolder: NavigatorHolder,
    private val navigator: Navigator
) {
    fun resume() = navigatorHolder.setNavigator(navigator)

    fun pause() = navigatorHolder.removeNavigator()
}
