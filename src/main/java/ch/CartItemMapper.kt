/*
 * Converts between the card's catalog product and the cart line. Modifiers are rebuilt from the
 * cart line's groups, and each option is looked up first in its group, then in the product's full
 * modifier list.
 */
package ch

import catalog.ComboModifier
import javax.inject.Inject
import model.Cart
import model.CatalogItem
import zg.CartItem

/** Turns a product's card data into what its card and the combo list show. */
class CartItemMapper @Inject constructor() {

    fun toCartItem(catalogItem: CatalogItem, cart: Cart): CartItem = CartItem(catalogItem, cart)

    /** The card's product with the chosen modifiers marked and the cart's count. */
    fun toCatalogItem(cartItem: CartItem): CatalogItem {
        // first() below throws NoSuchElementException when a card group has no cart group with its
        // id, or when a chosen modifier id is neither in the group's options nor in the product's
        // modifiers.
        val item = cartItem.item
        fun CatalogItem.ModifierGroup.marked(): CatalogItem.ModifierGroup {
            val group = cartItem.groups.first { it.groupId == id }
            return copy(options = group.modifiers.map { modifier ->
                val source = options.firstOrNull { it.id == modifier.id } ?: item.modifiers.first { it.id == modifier.id }
                // Quantity is always 1 for selected and 0 otherwise, whatever the option held
                // before.
                source.copy(isSelected = modifier.isSelected, quantity = if (modifier.isSelected) 1 else 0)
            })
        }
        return item.copy(
            count = cartItem.quantity,
            price = item.price + cartItem.price - (item.discountPrice ?: item.price),
            modifierGroups = item.modifierGroups.map { it.marked() },
            replacementModifier = item.replacementModifier?.marked()
        )
    }

    fun toModifierViewModel(modifier: CartItem.Modifier, item: CatalogItem): ComboModifier {
        // Without a matching product modifier, title and description are empty and no image is
        // set. Price and selection always come from the cart modifier.
        val source = item.modifiers.firstOrNull { it.id == modifier.id }
        return ComboModifier(
            modifier.id, modifier.groupId, source?.title.orEmpty(), source?.description.orEmpty(),
            source?.photos?.firstOrNull(), modifier.price, modifier.isSelected
        )
    }
}
