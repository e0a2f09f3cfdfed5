package navigation

import ru.obterel.android.AppScreens

/** The app's screens, under the name several screens use. */
typealias Navigator = AppScreens
