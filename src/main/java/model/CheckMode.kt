/*
 * Defines the two modes a delivery change request can carry.
 */
package model

/**
 * How the backend treats a delivery change: CHECK only accepts it when the cart can be delivered
 * that way, FORCE applies it anyway.
 */
enum class CheckMode {
    CHECK,
    FORCE
}
