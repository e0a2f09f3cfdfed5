package ua

typealias Pair2<A, B> = Pair<A, B>
