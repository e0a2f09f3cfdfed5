/*
 * Loads the chat from the repository; params are ignored.
 */
package chatusecase

import entity.Chat
import io.reactivex.Single
import javax.inject.Inject
import repository.ChatRepository
import usecase.UseCase

/** The support chat as it is now. */
class GetChatUseCase @Inject constructor(private val repository: ChatRepository) : UseCase<Chat, Any>() {
    override fun buildUseCase(params: Any?): Single<Chat> = repository.loadChat()
}
