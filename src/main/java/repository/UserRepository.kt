/*
 * Fetches the current profile from the server on each call and caches nothing between calls.
 */
package repository

import io.reactivex.Single
import javax.inject.Inject
import model.UserInfo
import ru.obterel.android.data.net.ApiMethods

/** The signed-in user, fetched again after a change such as a new order. */
class UserRepository @Inject constructor(private val api: ApiMethods) {
    fun refreshUser(): Single<UserInfo> = api.getProfile()
}
