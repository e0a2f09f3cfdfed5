/*
 * Copies the product's id and title and turns each option into an item with its id, title and
 * count, keeping the options' order.
 */
package dh

import bh.AdditionalGroup
import bh.AdditionalItem
import javax.inject.Inject
import model.Cart

/** An additional product of the cart as a group of its options with their counts. */
class AdditionalProductsMapper @Inject constructor() {
    fun map(product: Cart.Product): AdditionalGroup =
        AdditionalGroup(product.id, product.title, product.options.map { AdditionalItem(it.id, it.title, it.count) })
}
