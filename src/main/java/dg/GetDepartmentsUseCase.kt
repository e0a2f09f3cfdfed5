/*
 * Passes params unchanged to getDepartments and maps the response to its departments list, so a
 * null city reaches the API as null.
 */
package dg

import io.reactivex.Single
import javax.inject.Inject
import model.Department
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The shop's restaurants in a city, or in every city when the city is null. */
class GetDepartmentsUseCase @Inject constructor(private val api: ApiMethods) : UseCase<List<Department>, Int>() {
    override fun buildUseCase(params: Int?): Single<List<Department>> = api.getDepartments(params).map { it.departments }
}
