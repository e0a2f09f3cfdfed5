/*
 * Gives CatalogItem.ModifierGroup a shorter name inside this package.
 */
package modifiers

typealias ModifierGroup = model.CatalogItem.ModifierGroup
