/*
 * Builds catalog rows from menu products, attaching the cart's lines when they are given.
 */
package ch

import javax.inject.Inject
import model.CartItem
import zg.CatalogItem

/** Turns the menu's products into the rows the catalog and the search show. */
class CatalogMapper @Inject constructor() {

    fun map(item: model.CatalogItem, cartItems: List<CartItem>?): CatalogItem =
        CatalogItem(
            item.id, item.categoryId, item.title, item.imageUrl, item.price, item.oldPrice, item.discountPrice,
            item.hasPriceMultiplier, item.hasModifiers, item.modifiers, item.measureUnit, item.rating, item.popularity
        ).apply { cartItems?.let { setCartItems(it) } }

    fun map(items: List<model.CatalogItem>, cartItems: List<CartItem>?): List<CatalogItem> = items.map { map(it, cartItems) }
}
