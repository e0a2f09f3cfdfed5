package dg

import io.reactivex.Single
import javax.inject.Inject
import model.Cafe
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The restaurants of a city (params: its id; null for every city). */
class GetDepartmentsInfoUseCase @Inject constructor(private val api: ApiMethods) : UseCase<List<Cafe>, Int>() {
    override fun buildUseCase(params: Int?): Single<List<Cafe>> = api.getDepartments(params).map { it.departments }
}
