package model

/** A restaurant, as the order screens name it. */
typealias Cafe = Department
