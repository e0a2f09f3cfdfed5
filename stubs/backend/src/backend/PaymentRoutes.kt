// The payment part of the shop backend replacement: the SBP members list (under the app's SBP
// setting, obterel.sbp.url = this server's /api/sbp/), saving a new card paid with, and the online
// payment of an order that cart/send makes (unpaid until a test marks it paid).
package backend

import model.CreatedOrder
import java.util.Base64
import model.PaymentType
import model.UserInfo
import request.SendCartRequest
import xf.SbpMembersResponse

/** An order's online payment: by SBP or by card, paid once the payer's bank says so. */
data class Payment(val orderNumber: String, val kind: PaymentType.Kind, val amount: Float, val cryptogram: String?, var paid: Boolean = false)

object PaymentRoutes {
    fun register(backend: ShopBackend) = with(backend) {
        route("GET", "sbp/proxyapp/c2bmembers.json") { SbpMembersResponse("1", state.sbpMembers.toList()) }
    }

    /** The cart's ways of paying; the online one names the card gateway's key when there is one. */
    fun options(state: ShopState, seeded: List<model.PaymentOption>): List<model.PaymentOption> = seeded.map {
        if (it.type == model.PaymentOption.PaymentType.ONLINE && state.cardPublicKey != null) it.copy(description = state.cardPublicKey) else it
    }

    /**
     * A new card that the customer pays with and asks to keep joins the saved cards (its number
     * read from the cryptogram, as the card gateway does); the first one is the default.
     */
    fun saveCard(state: ShopState, user: ShopState.User?, request: SendCartRequest) {
        val cryptogram = request.paymentToken?.takeIf { request.saveCard == true } ?: return
        val number = String(Base64.getDecoder().decode(cryptogram)).substringBefore('@')
        val type = when (number.first()) {
            '4' -> UserInfo.CardType.VISA
            '5' -> UserInfo.CardType.MASTERCARD
            '2' -> UserInfo.CardType.MIR
            else -> UserInfo.CardType.UNKNOWN
        }
        user?.cards?.add(UserInfo.Card(state.nextId(), "•••• ${number.takeLast(4)}", type, user.cards.isEmpty()))
    }

    /**
     * The answer of cart/send for an order paid online: its payment page (and for SBP the payment's
     * QR link), no order id until it is paid; null for the other ways of paying.
     */
    fun paymentOf(backend: ShopBackend, number: String, request: SendCartRequest, total: Float): CreatedOrder? {
        val kind = when {
            request.paymentType == PaymentType.Kind.SBP.code -> PaymentType.Kind.SBP
            request.paymentType == PaymentType.Kind.ONLINE.code && request.paymentToken != null -> PaymentType.Kind.ONLINE
            else -> return null
        }
        backend.state.payments[number] = Payment(number, kind, total, request.paymentToken)
        val page = "${backend.url}payment/$number"
        return if (kind == PaymentType.Kind.SBP) {
            CreatedOrder(paymentUrl = page, returnUrl = "https://qr.nspk.ru/AS$number?type=02&sum=${(total * 100).toInt()}", number = number, total = total)
        } else {
            CreatedOrder(paymentUrl = page, number = number, total = total)
        }
    }
}
