/*
 * Recommended products in groups, each group with an id, a title and catalog items.
 */
package response

import model.CatalogItem

data class RecommendedProductsResponse(
    val groups: List<Group> = emptyList()
) {

    data class Group(
        val id: Int = 0,
        val title: String? = null,
        val products: List<CatalogItem> = emptyList()
    )
}
