/*
 * params must not be null, because params!! throws while the Single is being built. The result is
 * false when the returned cards lack the id or leave that card non-default.
 */
package dg

import io.reactivex.Single
import javax.inject.Inject
import request.CardRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** Makes one of the user's saved cards the default; true when the backend marks it so. */
class UpdateCardUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Boolean, UpdateCardUseCase.Params>() {

    data class Params(val cardId: Int)

    override fun buildUseCase(params: Params?): Single<Boolean> =
        api.setDefaultCard(CardRequest(params!!.cardId)).map { response -> response.cards.any { it.id == params.cardId && it.isDefault } }
}
