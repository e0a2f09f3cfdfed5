// The shop backend replacement: the bonus program, info pages, the profile with its
// bonus card and the customer's settings, and registering a card.
package backend

import model.BonusProgram
import model.UserInfo
import request.BonusCardRequest
import response.BaseResponse
import java.text.SimpleDateFormat
import java.util.Locale

object BonusRoutes {
    fun register(backend: ShopBackend) = with(backend) {
        route("GET", "info/bonusProgram") { state.bonusProgram }

        route("GET", "info/page/{id}") { call ->
            state.infoPages.firstOrNull { it.id.toString() == call.pathParams["id"] }
                ?: ShopBackend.Reply(404, BaseResponse(false, "no such page"))
        }

        route("GET", "user/profile") { call ->
            val user = user(call) ?: return@route unauthorized()
            profile(state, user).copy(bonuses = with(CheckoutRoutes) { state.bonusBalance(call.header("Authorization")) })
        }

        route("POST", "user/addBonusCard") { call ->
            val user = user(call) ?: return@route unauthorized()
            val request = call.body(BonusCardRequest::class.java)
            when {
                user.bonusCard != null -> ShopBackend.Reply(400, BaseResponse(false, "У вас уже есть бонусная карта"))
                listOf(request.phone, request.name, request.email, request.birthday, request.gender).any { it.isNullOrBlank() } ->
                    ShopBackend.Reply(400, BaseResponse(false, "Заполните все поля"))
                else -> {
                    user.name = request.name
                    user.email = request.email
                    user.gender = request.gender!!.toInt()
                    user.birthday = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(request.birthday!!)
                    state.bonusCardCount += 1
                    user.bonusCard = "7700 %04d".format(state.bonusCardCount)
                    BaseResponse(true)
                }
            }
        }
    }

    private fun ShopBackend.user(call: ShopBackend.Call): ShopState.User? =
        call.header("Authorization")?.removePrefix("Bearer ")?.let { state.users[it] }

    private fun unauthorized() = ShopBackend.Reply(401, BaseResponse(false, "Войдите в профиль"))

    /**
     * The customer as user/profile gives it. The level is the first whose sum the purchases have
     * not reached (the last one past them all), unless one was set by hand.
     */
    fun profile(state: ShopState, user: ShopState.User): UserInfo =
        profile(user, state.bonusProgram).copy(compensations = state.cartSeed.compensations)

    private fun profile(user: ShopState.User, program: BonusProgram): UserInfo {
        val card = user.bonusCard?.let { number ->
            val levels = program.levels.sortedBy { it.sum ?: 0f }
            val level = user.levelId?.let { id -> levels.firstOrNull { it.id == id } }
                ?: levels.firstOrNull { user.purchaseSum < (it.sum ?: 0f) } ?: levels.lastOrNull()
            val balance = user.bonusBalance
            UserInfo.BonusProgram(
                number = number,
                balance = if (balance % 1.0 == 0.0) balance.toLong().toString() else balance.toString(),
                bonusPercent = (level?.percent ?: 0).toFloat(),
                levelId = user.levelId ?: level?.id,
                levelName = level?.title,
                purchaseSum = user.purchaseSum,
                sumToNextLevel = ((level?.sum ?: 0f) - user.purchaseSum).coerceAtLeast(0f)
            )
        }
        return UserInfo(user.name, user.phone, user.email, user.gender, user.birthday, card).copy(
            newsletter = user.newsletter,
            smsNotifications = user.smsNotifications,
            // The birthday is set once, then fixed.
            isBirthdayEditable = user.birthday == null,
            isBirthdayRequired = user.isBirthdayRequired,
            cards = user.cards.map { it.copy() }
        )
    }
}
