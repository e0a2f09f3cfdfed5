// The shop backend replacement: the checkout. The order's time (with busy hours refused and the
// nearest free times offered), the address's details, payment and bonuses, the receipt's contact,
// and cart/send, which turns the cart into an order and empties it. The bonus program and the
// customer's bonus balance come from shop.json's "checkout" section. The order cart/send makes is
// placed among the orders of OrdersState, with what it charged and how it is paid.
package backend

import java.util.Calendar
import java.util.Date
import model.Address
import model.BonusProgram
import model.Cart
import model.CreatedOrder
import model.DeliveryType
import model.PaymentOption
import model.PaymentType
import request.CartUserInfoRequest
import request.DeliveryTimeRequest
import request.PayByBonusRequest
import request.PaymentRequest
import request.SendCartRequest
import response.BaseResponse
import response.CartResponse

object CheckoutRoutes {
    fun register(backend: ShopBackend) = with(backend) {
        route("POST", "cart/deliveryTime") { call ->
            val cart = state.cartOf(call)
            val checkout = state.checkoutOf(cart)
            val request = call.body(DeliveryTimeRequest::class.java)
            val earliest = earliest(cart)
            // With no time asked, the server picks the first free one from the earliest.
            val date = request.date ?: freeAfter(earliest)
            when {
                date.before(earliest) -> ShopBackend.Reply(400, Refusal("Так рано не успеем", null, earliest))
                busy(date) -> ShopBackend.Reply(400, Refusal("Это время занято", freeBefore(date, earliest), freeAfter(date)))
                else -> {
                    checkout.deliveryDate = date
                    CartResponse(cart.toCart(state))
                }
            }
        }

        route("POST", "cart/deliveryInfo") { call ->
            val cart = state.cartOf(call)
            val info = call.body(Address.DeliveryInfo::class.java)
            // A pickup cart has no address: only its car number is kept.
            val address = cart.place.address ?: Address().takeIf { cart.place.deliveryType != DeliveryType.DELIVERY }
                ?: return@route ShopBackend.Reply(400, BaseResponse(false, "Нет адреса доставки"))
            if (info.street?.isBlank() == true) return@route ShopBackend.Reply(400, BaseResponse(false, "Нет улицы"))
            val flat = info.flat ?: address.flat
            cart.place = cart.place.copy(
                address = address.copy(
                    street = info.street ?: address.street, house = info.house ?: address.house, flat = flat,
                    entrance = info.entrance ?: address.entrance, floor = info.floor ?: address.floor,
                    intercom = info.intercom ?: address.intercom, comment = info.comment ?: address.comment,
                    carNumber = info.carNumber ?: address.carNumber, isPrivateHouse = flat == "ч/д"
                )
            )
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/paidByBonus") { call ->
            val cart = state.cartOf(call)
            state.checkoutOf(cart).paidByBonus = call.body(PayByBonusRequest::class.java).apply
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/payment") { call ->
            val cart = state.cartOf(call)
            val request = call.body(PaymentRequest::class.java)
            state.checkoutOf(cart).apply { paymentType = request.paymentType; cardId = request.cardId; change = request.change }
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/userInfo") { call ->
            val cart = state.cartOf(call)
            val request = call.body(CartUserInfoRequest::class.java)
            state.checkoutOf(cart).apply { phone = request.phone; email = request.email ?: email }
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/send") { call ->
            val customer = call.header("Authorization") ?: return@route ShopBackend.Reply(401, BaseResponse(false, "Войдите в профиль"))
            val cart = state.cartOf(call)
            val request = call.body(SendCartRequest::class.java)
            val current = cart.toCart(state)
            val checkout = state.checkoutOf(cart)
            when {
                current.items.isEmpty() -> ShopBackend.Reply(400, BaseResponse(false, "Корзина пуста"))
                current.deliveryDate == null -> ShopBackend.Reply(400, BaseResponse(false, "Не выбрано время"))
                current.items.any { it.productId in cart.stopList } ->
                    CreatedOrder(errorType = "STOP_LIST", message = "Некоторых блюд нет", cart = current)
                checkout.deliveryDate!!.before(earliest(cart)) ->
                    CreatedOrder(errorType = "TIME_CHANGE", message = "Ко времени не успеем", cart = current)
                else -> {
                    if (checkout.paidByBonus) {
                        state.bonusBalances[customer] = state.bonusBalance(customer) - current.bonusesApplied
                    }
                    // The order is placed among those orders/* serve, at the cart's restaurant (for a
                    // delivery, the closest one).
                    val address = current.address?.takeIf { current.deliveryType == DeliveryType.DELIVERY }
                    val order = state.orders.place(
                        current.deliveryType.name.lowercase(),
                        current.departmentId ?: current.deliveryClosestSelf.first().departmentId,
                        address?.shortName,
                        address?.let { OrdersState.Point(it.latitude ?: 0.0, it.longitude ?: 0.0) },
                        current.items.map { OrdersState.Item(it.productId, it.name.orEmpty(), it.count, it.price.toFloat()) }
                    ).apply {
                        total = current.totalPrice
                        deliveryPrice = current.deliveryPrice?.toFloat()
                        paymentType = request.paymentType
                        change = checkout.change
                        cardId = request.cardId
                        email = request.email
                        this.customer = customer.removePrefix("Bearer ")
                        deliveryDate = checkout.deliveryDate
                        addressDetails = address?.let(::details)
                    }
                    val number = order.id.toString()
                    cart.lines.clear()
                    cart.additional.clear()
                    cart.compensations = emptyList()
                    cart.promoCode = null
                    state.checkouts.remove(cart.id)
                    PaymentRoutes.saveCard(state, state.users[customer.removePrefix("Bearer ")], request)
                    PaymentRoutes.paymentOf(this, number, request, current.totalPrice)
                        ?: CreatedOrder(orderId = number, number = number, status = "new", total = current.totalPrice)
                }
            }
        }
    }

    /** The address's details as the order tells them: flat, entrance, floor, intercom, comment. */
    private fun details(address: Address): String? = listOf(
        "кв. " to address.flat, "подъезд " to address.entrance, "этаж " to address.floor, "домофон " to address.intercom, "" to address.comment
    ).filter { !it.second.isNullOrBlank() }
        .joinToString(", ") { (label, value) -> if (value == "ч/д") "частный дом" else label + value }.ifEmpty { null }

    /** The customer's bonuses: the seeded balance until an order spends some. */
    fun ShopState.bonusBalance(customer: String?): Int =
        customer?.let { bonusBalances[it] } ?: checkoutSeed.bonusBalance

    /**
     * The checkout's part of the cart as the app reads it: the order's time, its payment options,
     * the bonuses it can be paid with (and the discount once they are), what the stop list holds,
     * and the restaurant closest to the address (else to the city's centre).
     */
    fun decorate(state: ShopState, cartState: CartState, cart: Cart): Cart {
        val checkout = state.checkouts[cartState.id] ?: CheckoutState()
        val earliest = earliest(cartState)
        val payable = minOf(state.bonusBalance(cartState.customer).toFloat(), cart.totalPrice * state.checkoutSeed.bonusMaxPercent / 100).toInt()
        val bonusDiscount = if (checkout.paidByBonus) payable.toFloat() else 0f
        val seed = state.checkoutSeed
        val city = state.cities.firstOrNull { it.id == cart.cityId }
        // From the address, else from the city's centre.
        val latitude = cart.address?.latitude ?: city?.latitude ?: 0.0
        val longitude = cart.address?.longitude ?: city?.longitude ?: 0.0
        val closest = city?.departments?.filter { it.isActive }
            ?.minByOrNull { AddressRoutes.distanceKm(latitude, longitude, it.latitude, it.longitude) }
        return cart.copy(
            deliveryDate = checkout.deliveryDate,
            orderTime = checkout.deliveryDate,
            minTime = earliest,
            availableFrom = earliest,
            items = cart.items.map { if (it.productId in cartState.stopList) it.copy(availableCount = 0) else it },
            ingredients = emptyList(),
            paymentOptions = PaymentRoutes.options(state, seed.paymentOptions),
            paymentTypes = seed.paymentTypes,
            bonusesApplied = payable,
            bonusesGained = cart.totalPrice * (seed.bonusProgram.levels.firstOrNull()?.percent ?: 0) / 100,
            discount = bonusDiscount,
            totalPrice = cart.totalPrice - bonusDiscount,
            amountToPay = cart.amountToPay - bonusDiscount,
            deliveryClosestSelf = listOfNotNull(closest?.let { Cart.DeliveryClosestSelf(it.id, it.address, -1.0, plusMinutes(Date(), 15)) })
        )
    }

    /** The earliest time the order can be had: now plus the delivery's or the kitchen's minutes, on the 5-minute grid. */
    private fun earliest(cart: CartState): Date {
        val minutes = (cart.place.deliveryTimeSeconds ?: 20 * 60) / 60
        val calendar = Calendar.getInstance().apply {
            add(Calendar.MINUTE, minutes)
            add(Calendar.MINUTE, 5 - get(Calendar.MINUTE) % 5)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.time
    }

    /** The kitchen is full from 13:00 to 13:59 every day (shop.json's busy hours). */
    private fun ShopBackend.busy(date: Date): Boolean =
        Calendar.getInstance().apply { time = date }.get(Calendar.HOUR_OF_DAY) in state.checkoutSeed.busyHours

    private fun ShopBackend.freeBefore(date: Date, earliest: Date): Date? {
        var time = date
        while (busy(time)) time = plusMinutes(time, -5)
        return time.takeIf { !it.before(earliest) }
    }

    private fun ShopBackend.freeAfter(date: Date): Date {
        var time = date
        while (busy(time)) time = plusMinutes(time, 5)
        return time
    }

    private fun plusMinutes(date: Date, minutes: Int): Date = Date(date.time + minutes * 60_000L)

    private class Refusal(val message: String, val before: Date?, val after: Date?)
}

/** The checkout's choices of a cart. */
class CheckoutState {
    var deliveryDate: Date? = null
    var paidByBonus = false
    var paymentType: Int? = null
    var cardId: Int? = null
    var change: Int? = null
    var phone: String? = null
    var email: String? = null
}

/** shop.json's "checkout" section. */
class CheckoutSeed(
    val bonusBalance: Int = 0,
    val bonusMaxPercent: Int = 0,
    var busyHours: List<Int> = emptyList(),
    val paymentOptions: List<PaymentOption> = emptyList(),
    val paymentTypes: List<PaymentType> = emptyList(),
    val bonusProgram: BonusProgram = BonusProgram()
)
