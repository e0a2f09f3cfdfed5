package zg

/** A product of the catalog with its cart state, as the search shows it. */
typealias CatalogItemModel = CatalogItem
