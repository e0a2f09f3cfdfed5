/*
 * Sends the user's contacts to the backend so that a bonus card is created for them.
 */
package ng

import io.reactivex.Single
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import model.UserInfo
import request.BonusCardRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** Registers a bonus card for the signed-in user with the given contacts; true when it was added. */
class AddBonusCardUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Boolean, UserInfo>() {
    /**
     * A null UserInfo gives an error Single rather than throwing when the use case is built.
     */
    override fun buildUseCase(params: UserInfo?): Single<Boolean> {
        val user = params ?: return Single.error(IllegalArgumentException("no user data"))
        val request = BonusCardRequest(
            phone = user.phone,
            name = user.name,
            email = user.email,
            birthday = user.birthday?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) },
            gender = user.gender?.toString()
        )
        // Only the response's success flag is kept.
        return api.addBonusCard(request).map { it.success }
    }
}
