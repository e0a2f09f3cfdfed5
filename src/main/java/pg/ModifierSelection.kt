package pg

/** A chosen modifier, by its id. */
typealias ModifierSelection = Int
