/*
 * Fetches every restaurant with no city filter and picks the one with the id; when none matches,
 * the Single fails with NoSuchElementException.
 */
package dg

import io.reactivex.Single
import javax.inject.Inject
import model.Department
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** A restaurant by its id. */
class GetDepartmentByIdUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Department, Int>() {
    override fun buildUseCase(params: Int?): Single<Department> =
        api.getDepartments(null).map { response ->
            response.departments.firstOrNull { it.id == params } ?: throw NoSuchElementException("no restaurant $params")
        }
}
