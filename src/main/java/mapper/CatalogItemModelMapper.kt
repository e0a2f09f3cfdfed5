/*
 * Builds a CatalogItemModel from a CatalogItem, then lets it take the cart's items.
 */
package mapper

import javax.inject.Inject
import model.Cart
import model.CatalogItem
import ru.obterel.android.model.CatalogItemModel

/** A menu product as a list shows it; with a cart, with how many of it the cart holds. */
class CatalogItemModelMapper @Inject constructor() {
    /**
     * A missing image URL or weight becomes an empty string. discountPrice becomes a Float, or
     * stays null when absent. Tags become their titles. With no cart, updateItems gets null.
     */
    fun map(item: CatalogItem, cart: Cart?): CatalogItemModel = CatalogItemModel(
        id = item.id,
        title = item.title,
        imageUrl = item.imageUrl.orEmpty(),
        price = item.price,
        discountPrice = item.discountPrice?.toFloat(),
        hasModifiers = item.hasModifiers,
        countAndWeight = item.weight.orEmpty(),
        rating = item.rating,
        labels = item.tags.map { it.title }
    ).apply { updateItems(cart?.items) }
}
