/*
 * Use case that fetches the message list and answers true if any message is not read; an empty
 * list gives false.
 */
package mg

import io.reactivex.Single
import javax.inject.Inject
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** Whether the customer has unread messages, for the dot on the bell. */
class VisibilityNotificationIndicator @Inject constructor(private val api: ApiMethods) : UseCase<Boolean, Any>() {
    override fun buildUseCase(params: Any?): Single<Boolean> =
        api.getMessages(null, null).map { response -> response.messages.any { !it.isRead } }
}
