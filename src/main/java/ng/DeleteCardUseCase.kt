/*
 * Deletes several saved cards with one call per card.
 */
package ng

import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import request.CardRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** Removes the user's saved cards, one call a card; true once all are gone. */
class DeleteCardUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Boolean, DeleteCardUseCase.Params>() {

    data class Params(val cardIds: List<Int>)

    /**
     * concatMapSingle deletes one card at a time, in list order. The first failure ends everything
     * with that error, and later cards are left alone. An empty list gives true with no calls. The
     * responses themselves are ignored.
     */
    override fun buildUseCase(params: Params?): Single<Boolean> =
        Observable.fromIterable(params!!.cardIds)
            .concatMapSingle { api.deleteCard(CardRequest(it)) }
            .toList()
            .map { true }
}
