/*
 * Starts a messenger sign-in and hands back the links the user opens to confirm it.
 */
package ng

import io.reactivex.Single
import javax.inject.Inject
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import vg.AuthLinks
import vg.AuthType

/**
 * Opens a sign-in through a messenger (user/clientAuthSocket): the links where the user confirms,
 * while SocketAuthSubject listens for the code the backend sends back once they did.
 */
class GetAuthSocketUseCase @Inject constructor(
    private val api: ApiMethods,
    private val socketAuthSubject: SocketAuthSubject
) : UseCase<AuthLinks, GetAuthSocketUseCase.Params>() {

    /**
     * The request carries only the phone.
     */
    data class Params(val phone: String, val type: AuthType)

    /**
     * Null params throw when the use case is built. When the response has a socket url, polling
     * starts before the links reach the caller, so a quick confirmation is not missed.
     */
    override fun buildUseCase(params: Params?): Single<AuthLinks> =
        api.registerSocket(params!!.phone).map { response ->
            response.url?.let(socketAuthSubject::listen)
            /**
             * Both messenger and SMS links are passed through, each in an app form and a web form,
             * so the screen can choose.
             */
            AuthLinks(response.telegramLink, response.telegramWebLink, response.smsLink, response.smsWebLink)
        }
}
