package modifiergroup

typealias ModifierGroup = model.CatalogItem.ModifierGroup

typealias ModifierListItem = model.CatalogItem.ModifierGroup
