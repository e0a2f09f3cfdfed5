package ch

import javax.inject.Inject
import model.Cafe
import model.DepartmentInfoModel

/**
 * The restaurants as a screen shows them: fresh copies, so each screen starts with every card
 * collapsed.
 */
class DepartmentInfoModelMapper @Inject constructor() {

    fun map(cafes: List<Cafe>): List<DepartmentInfoModel> = cafes.map { it.copy() }
}
