package modifiers

typealias ModifierGroup = model.CatalogItem.ModifierGroup

/** A group whose one chosen option replaces a part of the product. */
typealias ReplacementModifierGroup = model.CatalogItem.ModifierGroup
