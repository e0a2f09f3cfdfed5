package ru.obterel.android.feature.burger.address

/** Swiping a saved address to the left. */
typealias SwipeCallback = swipe.BaseSwipeCallback
