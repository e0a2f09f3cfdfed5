package navigation

/** The navigator holder under the name the flow screens use. */
typealias BonusHolder = com.github.terrakok.cicerone.NavigatorHolder
