/*
 * Asks the backend to send a sign-in code, and turns a rate-limit refusal into a typed error.
 */
package ng

import af.TooManyRequestsException
import io.reactivex.Single
import javax.inject.Inject
import org.json.JSONObject
import request.SmsCodeRequest
import response.SmsCodeResponse
import retrofit2.HttpException
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import vg.AuthType

/**
 * Asks the backend to send a sign-in code to a phone by a channel (user/register). A refusal for
 * asking too often comes as TooManyRequestsException with the seconds to wait.
 */
class SendSmsCodeUseCase @Inject constructor(private val api: ApiMethods) : UseCase<SmsCodeResponse, SendSmsCodeUseCase.Params>() {

    /**
     * type.value picks the channel that goes in the request.
     */
    data class Params(val phone: String, val type: AuthType)

    /**
     * Null params throw when the use case is built.
     */
    override fun buildUseCase(params: Params?): Single<SmsCodeResponse> =
        api.sendSmsCode(SmsCodeRequest(params!!.phone, params.type.value)).onErrorResumeNext { e: Throwable ->
            if (e is HttpException && e.code() == 429) {
                // The error body can be read only once, so it is read here a single time. A
                // missing body becomes empty.
                val body = e.response()?.errorBody()?.string().orEmpty()
                // A body such as {"seconds":60} gives 60. Bad JSON or a missing key gives null
                // rather than failing.
                val seconds = runCatching { JSONObject(body).getInt("seconds") }.getOrNull()
                // A 429 (Too Many Requests) ends as TooManyRequestsException(60) in that example,
                // or with null.
                Single.error(TooManyRequestsException(seconds))
            } else {
                // Any other error passes through unchanged.
                Single.error(e)
            }
        }
}
