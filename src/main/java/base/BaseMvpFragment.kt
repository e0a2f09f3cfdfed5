package base

typealias BaseMvpFragment = BaseFragment
