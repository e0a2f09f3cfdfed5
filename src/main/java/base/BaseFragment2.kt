package base

/** The app's screen fragment, under the name many screens use. */
typealias BaseFragment2 = BaseFragment
