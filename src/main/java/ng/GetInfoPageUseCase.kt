/*
 * Loads an info page from the backend, given its type.
 */
package ng

import io.reactivex.Single
import javax.inject.Inject
import model.InfoPage
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import vg.InfoPageType

/** An info page (agreement, rules) as HTML. */
class GetInfoPageUseCase @Inject constructor(private val api: ApiMethods) : UseCase<InfoPage, InfoPageType>() {
    /**
     * A null type falls back to PRIVATE_POLICY, and the page is always asked for in html.
     */
    override fun buildUseCase(params: InfoPageType?): Single<InfoPage> =
        api.infoPage((params ?: InfoPageType.PRIVATE_POLICY).value, "html")
}
