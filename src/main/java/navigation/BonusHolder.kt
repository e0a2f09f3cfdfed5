package navigation

import com.github.terrakok.cicerone.NavigatorHolder

/** Holds the navigator of a flow's container, under the name flow screens use. */
typealias BonusHolder = NavigatorHolder
