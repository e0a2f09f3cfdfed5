/*
 * Mirrors the turn by negating direction, which flips both the pivot and the angle.
 */
package transformer

/** The cube turn for right-to-left layouts, where the pages run the other way. */
class RtlPageTransformer : DefaultPageTransformer() {
    override val direction = -1
}
