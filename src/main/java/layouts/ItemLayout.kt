/*
 * Nests the Kind enum inside an object, so code names it ItemLayout.Kind.
 */
package layouts

/** How a modifier group is laid out on the product card. */
object ItemLayout {
    enum class Kind { GROUP, COMBO }
}
