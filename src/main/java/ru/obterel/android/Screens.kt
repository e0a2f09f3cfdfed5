package ru.obterel.android

/** The app's screens, under the name several screens use. */
typealias Screens = AppScreens
