/*
 * Menu model; CatalogGroup is another name for the nested Group.
 */
package model

/** A category of the menu with its products. */
typealias CatalogGroup = Catalog.Group

/**
 * The menu: products grouped by category, or a flat list for a search.
 */
data class Catalog(
    val categories: List<Group> = emptyList(),
    val products: List<CatalogItem> = emptyList()
) {

    /**
     * A category with its title, optional url, position and the products it lists.
     */
    data class Group(
        val id: Int = 0,
        val title: String = "",
        val url: String? = null,
        val position: Int = 0,
        val items: List<CatalogItem> = emptyList()
    )
}
