package navigation

import com.github.terrakok.cicerone.NavigatorHolder

/** The app's navigator holder, under the name many screens use. */
typealias BonusHolder = NavigatorHolder
