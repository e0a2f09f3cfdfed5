/*
 * Turns a page number into a limit and offset, e.g. page 2 → offset 40. Null means page 0.
 */
package chatusecase

import entity.Message
import io.reactivex.Single
import javax.inject.Inject
import model.MessagesPage
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** A page (from 0) of the support chat's messages, 20 a page, newest first. */
class GetMessagesPageUseCase @Inject constructor(private val api: ApiMethods) : UseCase<MessagesPage, Int>() {
    override fun buildUseCase(params: Int?): Single<MessagesPage> =
        api.getMessages(PAGE_SIZE, (params ?: 0) * PAGE_SIZE).map { page -> MessagesPage(page.messages.map { Message.from(it) }) }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
