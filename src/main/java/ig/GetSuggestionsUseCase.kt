/*
 * Fetches address suggestions for a city and a typed query, optionally biased by a point, as
 * AddressPoint values with id 0.
 */
package ig

import io.reactivex.Single
import javax.inject.Inject
import model.AddressPoint
import request.SuggestRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * Addresses in a city that match what the customer typed, nearest to a point first when given.
 */
class GetSuggestionsUseCase @Inject constructor(private val api: ApiMethods) : UseCase<List<AddressPoint>, GetSuggestionsUseCase.Params>() {

    data class Params(val cityId: Int, val query: String, val latitude: Double?, val longitude: Double?)

    override fun buildUseCase(params: Params?): Single<List<AddressPoint>> {
        /**
         * Null params emit an empty list without a request.
         */
        val search = params ?: return Single.just(emptyList())
        return api.getSuggestions(SuggestRequest(search.cityId, search.query, search.latitude, search.longitude)).map { response ->
            response.suggestions.map {
                // Missing coordinates become NaN, so callers must check with isNaN before using
                // the point. The query's cityId is set, not one from the response.
                AddressPoint(0, search.cityId, it.subtitle, it.title, null, it.latitude ?: Double.NaN, it.longitude ?: Double.NaN)
            }
        }
    }
}
