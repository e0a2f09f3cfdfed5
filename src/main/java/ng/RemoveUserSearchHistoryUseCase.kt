/*
 * Deletes one query from the search history.
 */
package ng

import io.reactivex.Single
import javax.inject.Inject
import request.RemoveSearchQueryRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** Removes a query from the search history; true when the backend removed it. */
class RemoveUserSearchHistoryUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Boolean, String>() {
    /**
     * A null query is sent as an empty string.
     */
    override fun buildUseCase(params: String?): Single<Boolean> =
        api.removeUserHistory(RemoveSearchQueryRequest(params.orEmpty())).map { it.success }
}
