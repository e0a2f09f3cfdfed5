/*
 * Fetches the available login types and turns each raw value into an AuthType.
 */
package login

import io.reactivex.Single
import javax.inject.Inject
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import vg.AuthType

/** The channels the backend can send a sign-in code by, in its order; unknown ones are left out. */
class GetLoginTypesUseCase @Inject constructor(private val api: ApiMethods) : UseCase<List<AuthType>, Any>() {
    /**
     * mapNotNull drops every value for which AuthType.fromValue returns null, so the list can come
     * back empty; params is ignored.
     */
    override fun buildUseCase(params: Any?): Single<List<AuthType>> =
        api.getAvailableLoginTypes().map { response -> response.types.mapNotNull(AuthType::fromValue) }
}
