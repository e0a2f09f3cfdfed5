/*
 * Hands the vote to the chat repository; null params throw NullPointerException.
 */
package chatusecase

import io.reactivex.Single
import javax.inject.Inject
import repository.ChatRepository
import usecase.UseCase

/** Votes for an operator's answer. */
class VoteUseCase @Inject constructor(private val repository: ChatRepository) : UseCase<Boolean, Int>() {
    override fun buildUseCase(params: Int?): Single<Boolean> = repository.vote(params!!)
}
