// The shop backend replacement: sign-in by a code (user/register, user/registerCheck) and through a
// messenger (user/clientAuthSocket). It makes each code itself, logs it, and accepts only that one.
package backend

import model.UserInfo
import request.RegisterCheckRequest
import request.SmsCodeRequest
import response.AuthResponse
import response.RegisterTypesResponse
import response.SmsCodeResponse
import response.SocketAuthResponse
import java.util.UUID

object LoginRoutes {
    fun register(backend: ShopBackend) = with(backend) {
        route("GET", "user/getAvailableRegisterTypes") { RegisterTypesResponse(state.registerTypes.toList()) }

        route("POST", "user/register") { call ->
            val request = call.body(SmsCodeRequest::class.java)
            val sent = state.signInCodes[request.phone]
            val waited = sent?.let { (System.currentTimeMillis() - it.sentAt) / 1000 } ?: Long.MAX_VALUE
            if (waited < state.signInCodeTimeoutSeconds) {
                return@route ShopBackend.Reply(429, mapOf("seconds" to state.signInCodeTimeoutSeconds - waited))
            }
            val code = state.newCode(4)
            state.signInCodes[request.phone] = ShopState.SignInCode(code, request.type, System.currentTimeMillis())
            println("sign-in code for ${request.phone} by ${request.type}: $code")
            SmsCodeResponse(success = true, codeLength = code.length, timeout = state.signInCodeTimeoutSeconds)
        }

        route("POST", "user/registerCheck") { call ->
            val request = call.body(RegisterCheckRequest::class.java)
            val right = if (request.socketCode != null) {
                state.messengerSignIns.values.any { it.phone == request.phone && it.code == request.socketCode }
            } else {
                state.signInCodes[request.phone]?.code == request.code
            }
            if (!right) return@route ShopBackend.Reply(400, mapOf("message" to "wrong code"))
            state.signInCodes.remove(request.phone)
            state.messengerSignIns.values.removeIf { it.phone == request.phone }
            val token = UUID.randomUUID().toString()
            state.sessions[token] = request.phone
            state.users.getOrPut(token) { ShopState.User(phone = request.phone) }
            AuthResponse(token, UserInfo(phone = request.phone))
        }

        route("POST", "user/clientAuthSocket") { call ->
            val phone = call.query["phone"] ?: return@route ShopBackend.Reply(400, mapOf("error" to "phone required"))
            val token = UUID.randomUUID().toString()
            state.messengerSignIns[token] = ShopState.MessengerSignIn(phone)
            SocketAuthResponse(
                url = "${url}user/clientAuthSocket/$token",
                token = token,
                telegramLink = "tg://resolve?domain=obterel_bot&start=$token",
                telegramWebLink = "https://t.me/obterel_bot?start=$token",
                smsLink = "whatsapp://send?phone=70000000000&text=$token",
                smsWebLink = "https://wa.me/70000000000?text=$token"
            )
        }

        // The socket the app waits on: the code, once the user confirmed in the messenger.
        route("GET", "user/clientAuthSocket/{token}") { call ->
            val signIn = state.messengerSignIns[call.pathParams["token"]] ?: return@route ShopBackend.Reply(404, null)
            mapOf("code" to signIn.code)
        }
    }
}
