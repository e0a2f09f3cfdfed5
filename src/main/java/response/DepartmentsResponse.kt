/*
 * Response holding the list of departments, empty by default.
 */
package response

import model.Department

data class DepartmentsResponse(
    val departments: List<Department> = emptyList()
)
