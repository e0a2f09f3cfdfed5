/*
 * Forwards the answer to the chat repository; null params count as true.
 */
package chatusecase

import io.reactivex.Single
import javax.inject.Inject
import repository.ChatRepository
import usecase.UseCase

/** Finishes the open chat (true) or tells that the question is not solved yet (false). */
class FinishUseCase @Inject constructor(private val repository: ChatRepository) : UseCase<Boolean, Boolean>() {
    override fun buildUseCase(params: Boolean?): Single<Boolean> = repository.finish(params ?: true)
}
