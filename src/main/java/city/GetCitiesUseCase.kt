/*
 * Fetches cities and regions in one request and returns them as a pair; params are ignored.
 */
package city

import io.reactivex.Single
import javax.inject.Inject
import model.City
import region.Region
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * The cities the shop works in, with their restaurants, and the regions they form.
 */
class GetCitiesUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Pair<List<City>, List<Region>>, Unit>() {

    override fun buildUseCase(params: Unit?): Single<Pair<List<City>, List<Region>>> =
        api.cities().map { it.cities to it.regions }
}
