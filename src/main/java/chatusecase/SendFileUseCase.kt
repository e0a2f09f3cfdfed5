/*
 * Hands the picture bytes to the chat repository; null params throw NullPointerException.
 */
package chatusecase

import io.reactivex.Single
import javax.inject.Inject
import repository.ChatRepository
import usecase.UseCase

/** Sends a picture to the support chat, starting a chat when none is open. */
class SendFileUseCase @Inject constructor(private val repository: ChatRepository) : UseCase<Boolean, ByteArray>() {
    override fun buildUseCase(params: ByteArray?): Single<Boolean> = repository.sendFile(params!!)
}
