/*
 * Orders catalog items by price, popularity or rating without changing the input list.
 */
package ih

import model.CatalogSort
import model.SortModel
import zg.CatalogItem

/** Puts a category's products in the chosen order. */
object ItemSorter {
    fun sort(sort: CatalogSort, items: List<CatalogItem>): List<CatalogItem> = when (sort.sortType) {
        // Ascending only for ASK; any other direction sorts by price descending. The sorts are
        // stable, so ties keep their input order.
        SortModel.SortType.PRICE ->
            if (sort.direction == SortModel.Direction.ASK) items.sortedBy { it.price } else items.sortedByDescending { it.price }
        SortModel.SortType.TOP -> items.sortedByDescending { it.popularity }
        SortModel.SortType.RATING -> items.sortedByDescending { it.rating }
    }
}
