/*
 * Inner screens navigate through this router, not through the app's one.
 */
package di

import navigation.Router

/**
 * The component of a screen that shows others: its router is the one a screen inside it leaves
 * through.
 */
interface ParentComponent {
    fun router(): Router
}
