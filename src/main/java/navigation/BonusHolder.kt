package navigation

typealias BonusHolder = com.github.terrakok.cicerone.NavigatorHolder
