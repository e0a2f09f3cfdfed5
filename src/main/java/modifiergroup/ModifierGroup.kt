/*
 * Gives CatalogItem.ModifierGroup a shorter name inside this package.
 */
package modifiergroup

typealias ModifierGroup = model.CatalogItem.ModifierGroup
