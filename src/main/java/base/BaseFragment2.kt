package base

typealias BaseFragment2 = BaseFragment
