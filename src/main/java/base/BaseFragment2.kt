package base

/** The screen fragment, under the name several screens use. */
typealias BaseFragment2 = BaseFragment
