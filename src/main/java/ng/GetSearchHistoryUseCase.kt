/*
 * Loads the search history from the backend.
 */
package ng

import io.reactivex.Single
import javax.inject.Inject
import response.SearchHistoryResponse
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The customer's past search queries, newest first. */
class GetSearchHistoryUseCase @Inject constructor(private val api: ApiMethods) : UseCase<SearchHistoryResponse, Any>() {
    /**
     * Params are ignored, and the response comes back unchanged.
     */
    override fun buildUseCase(params: Any?): Single<SearchHistoryResponse> = api.getSearchHistory()
}
