/*
 * Hands the text to the chat repository; null params throw NullPointerException when the use case
 * is built.
 */
package chatusecase

import io.reactivex.Single
import javax.inject.Inject
import repository.ChatRepository
import usecase.UseCase

/** Sends the user's text to the support chat, starting a chat when none is open. */
class SendMessageUseCase @Inject constructor(private val repository: ChatRepository) : UseCase<Boolean, String>() {
    override fun buildUseCase(params: String?): Single<Boolean> = repository.sendMessage(params!!)
}
