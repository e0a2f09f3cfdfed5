/*
 * Turns chat notifications on or off in the local cache.
 */
package notificationusecase

import io.reactivex.Single
import javax.inject.Inject
import ru.obterel.android.data.cache.AppCache
import usecase.UseCase

/** Turns the notifications of chat messages on or off. */
class ChangeVisibilityNotificationUseCase @Inject constructor(private val appCache: AppCache) : UseCase<Unit, Boolean>() {
    /**
     * The cache is written only when subscribed to. A null param means visible (true).
     */
    override fun buildUseCase(params: Boolean?): Single<Unit> =
        Single.fromCallable { appCache.chatNotificationsVisible = params ?: true }
}
