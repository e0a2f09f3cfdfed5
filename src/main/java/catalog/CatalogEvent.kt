/*
 * Pairs a catalog row with the action done on it: add, remove or open its card.
 */
package catalog

import zg.CatalogItem

/** What the customer did with a product row. */
data class CatalogEvent(val item: CatalogItem, val type: Type) {
    enum class Type { ADD, REMOVE, SHOW_CARD }
}
