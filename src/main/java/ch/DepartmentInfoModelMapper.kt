/*
 * Maps each restaurant to its own copy() in the same order.
 */
package ch

import javax.inject.Inject
import model.Department

/**
 * The restaurants as a screen shows them: fresh copies, so each screen starts with every card
 * collapsed.
 */
class DepartmentInfoModelMapper @Inject constructor() {

    fun map(cafes: List<Department>): List<Department> = cafes.map { it.copy() }
}
