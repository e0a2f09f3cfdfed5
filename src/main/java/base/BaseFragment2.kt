package base

/** The screen fragment under the name some screens use. */
typealias BaseFragment2 = BaseFragment
