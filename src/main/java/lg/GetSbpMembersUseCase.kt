/*
 * Loads the Sbp member list through the API and returns only its dictionary.
 */
package lg

import io.reactivex.Single
import ru.obterel.android.data.sbp.SbpApiMethods
import usecase.UseCase
import xf.SbpMembersResponse

/** The banks of the Faster Payments System, as its members list names them. */
class GetSbpMembersUseCase(private val api: SbpApiMethods) : UseCase<List<SbpMembersResponse.Member>, Unit>() {
    /**
     * params is ignored; the Single emits the response's dictionary, or the API call's error
     * passes through unchanged.
     */
    override fun buildUseCase(params: Unit?): Single<List<SbpMembersResponse.Member>> =
        api.getSbpMembers().map { it.dictionary }
}
