/*
 * Gives promocodes the plain String type under two names, with no wrapping.
 */
package model

/** A personal promocode of the customer, by its code. */
typealias Promocode = String

typealias PersonalPromocode = Promocode
