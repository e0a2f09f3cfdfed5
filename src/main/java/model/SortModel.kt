/*
 * Pairs a sort key with a direction that is descending unless told otherwise; CatalogSort names
 * the same type.
 */
package model

/** An order the catalog's products can be shown in. */
data class SortModel(
    val sortType: SortType,
    val direction: Direction = Direction.DESC
) {
    enum class SortType { PRICE, TOP, RATING }

    /** ASK: ascending. */
    enum class Direction { ASK, DESC }
}

typealias CatalogSort = SortModel
