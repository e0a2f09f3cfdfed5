/*
 * Makes the same getDepartments call as the other city use cases; the hours and contacts are
 * whatever that response's departments carry.
 */
package dg

import io.reactivex.Single
import javax.inject.Inject
import model.Department
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * The restaurants of a city, with their hours and contacts (params: the city id).
 */
class GetDepartmentsInfoUseCase @Inject constructor(private val api: ApiMethods) : UseCase<List<Department>, Int>() {

    override fun buildUseCase(params: Int?): Single<List<Department>> =
        api.getDepartments(params).map { it.departments }
}
