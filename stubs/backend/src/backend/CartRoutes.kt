// The shop backend replacement: the cart (lines, totals, minimum, delivery price levels), its promo
// code and promo events with their gifts, additional products, compensations and order flags, and
// the products recommended for it. Every answer is the cart computed from its state.
package backend

import model.Cart
import model.Compensation
import model.DeliveryType
import model.Gift
import model.PriceTime
import model.PromoEvent
import model.PromoEventStatus
import modifiers.CartModifier
import request.AddProductRequest
import request.AddProductsRequest
import request.AdditionalProductsRequest
import request.CompensationsRequest
import request.PromoEventsRequest
import request.PromocodeRequest
import request.TogglePromoEventRequest
import response.BaseResponse
import response.CartResponse

object CartRoutes {
    fun register(backend: ShopBackend) = with(backend) {
        route("GET", "cart") { call -> state.cartOf(call).toCart(state) }

        route("DELETE", "cart") { call ->
            val cart = state.cartOf(call)
            cart.lines.clear()
            cart.additional.clear()
            cart.compensations = emptyList()
            if (call.query["save_promo"] != "true") {
                cart.promoCode = null
                cart.activeEvents.clear()
                cart.unlockedEvents.clear()
                cart.gifts.clear()
            }
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/product") { call ->
            val cart = state.cartOf(call)
            change(cart, call.body(AddProductRequest::class.java))?.let { return@route it }
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/products") { call ->
            val cart = state.cartOf(call)
            for (request in call.body(AddProductsRequest::class.java).products) {
                change(cart, request)?.let { return@route it }
            }
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/promocode") { call ->
            val cart = state.cartOf(call)
            val code = call.body(PromocodeRequest::class.java).promocode.trim()
            val promo = state.cartSeed.promoCodes.firstOrNull { it.code.equals(code, ignoreCase = true) }
                ?: return@route refused("Промокод $code не найден")
            cart.promoCode = promo.code
            promo.promoEvent?.let {
                cart.unlockedEvents += it
                cart.activeEvents += it
            }
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/promoevents") { call ->
            val cart = state.cartOf(call)
            for (code in call.body(PromoEventsRequest::class.java).codes) {
                if (cart.visibleEvents(state).none { it.code == code }) return@route refused("Акция $code недоступна")
                cart.activeEvents += code
            }
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/togglePromoevent") { call ->
            val cart = state.cartOf(call)
            val request = call.body(TogglePromoEventRequest::class.java)
            if (cart.visibleEvents(state).none { it.code == request.code }) return@route refused("Акция ${request.code} недоступна")
            if (request.enabled) cart.activeEvents += request.code else cart.activeEvents -= request.code
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/giftsAll") { call ->
            val cart = state.cartOf(call)
            val chosen = call.body(Array<Gift>::class.java)
            for (gift in chosen) {
                val event = cart.visibleEvents(state).firstOrNull { it.id == gift.id } ?: return@route refused("Акция ${gift.id} недоступна")
                val info = event.giftInfo ?: return@route refused("В акции ${event.title} нет подарков")
                for (item in gift.items) {
                    val seed = info.items.orEmpty().firstOrNull { it.id == item.id } ?: return@route refused("Нет подарка ${item.id}")
                    if (item.count < 0 || item.count > seed.max) return@route refused("Подарков «${seed.text}» можно не больше ${seed.max}")
                }
                if (gift.items.sumOf { it.count } > info.count) return@route refused("Подарков можно не больше ${info.count}")
                cart.gifts[event.code] = gift.items.associate { it.id to it.count }
            }
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/additionalProducts") { call ->
            val cart = state.cartOf(call)
            val options = state.cartSeed.additionalProducts.flatMap { it.options }.map { it.id }.toSet()
            for ((id, count) in call.body(AdditionalProductsRequest::class.java).products) {
                if (id !in options || count < 0) return@route refused("Нет такого дополнения: $id")
                cart.additional[id] = count
            }
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/compensations") { call ->
            val cart = state.cartOf(call)
            val ids = call.body(CompensationsRequest::class.java).ids
            if (ids.any { id -> state.cartSeed.compensations.none { it.id == id } }) return@route refused("Компенсация недоступна")
            cart.compensations = ids
            CartResponse(cart.toCart(state))
        }

        route("POST", "cart/orderFlags") { call ->
            val cart = state.cartOf(call)
            cart.flags = call.body(Cart.Flags::class.java)
            CartResponse(cart.toCart(state))
        }
    }

    private fun refused(message: String) = ShopBackend.Reply(400, BaseResponse(false, message))

    /** Adds (quantity > 0) or takes away products of a line; a line left with none goes. */
    private fun ShopBackend.change(cart: CartState, request: AddProductRequest): ShopBackend.Reply? {
        val product = state.products.firstOrNull { it.id == request.productId } ?: return refused("Нет товара ${request.productId}")
        if (request.modifiers.any { id -> product.modifiers.none { it.id == id } }) return refused("Нет такой добавки")
        if (request.comments.any { id -> product.ingredients.none { it.id == id } }) return refused("Нет такого ингредиента")
        val line = cart.lines.firstOrNull { it.productId == product.id && it.modifiers.toSet() == request.modifiers.toSet() }
            ?: CartState.Line(product.id, request.modifiers, 0).also { cart.lines += it }
        line.count += request.quantity.toInt()
        if (request.comments.isNotEmpty()) line.ingredients = request.comments
        if (line.count <= 0) cart.lines -= line
        return null
    }
}

/** A cart as the backend keeps it: its lines and what the customer chose for it. */
class CartState(val id: Int) {
    class Line(val productId: Int, val modifiers: List<Int>, var count: Int) {
        /** The ingredients the kitchen is asked to leave out (cart/sendKitchenComments). */
        var ingredients: List<Int> = emptyList()
    }

    val lines = mutableListOf<Line>()
    var promoCode: String? = null

    /** The promo events switched on, and those a promo code made visible, by code. */
    val activeEvents = mutableSetOf<String>()
    val unlockedEvents = mutableSetOf<String>()

    /** The gifts chosen for each promo event: gift id to count. */
    val gifts = mutableMapOf<String, Map<Int, Int>>()

    /** The additional products: option id to count. */
    val additional = mutableMapOf<Int, Int>()
    var compensations: List<Int> = emptyList()
    var flags: Cart.Flags? = null

    /** Who uses the cart (the Authorization header it came with last), for the bonuses it can be paid with. */
    var customer: String? = null

    /** The city and the way of delivery the customer chose (AddressRoutes), as the app reads them. */
    var place = Cart(id = id)

    /** The delivery zone of the chosen address, and the products the chosen restaurant can't make. */
    var zone: SeedCity.Zone? = null
    var stopList: List<Int> = emptyList()

    fun visibleEvents(state: ShopState): List<CartSeed.Event> =
        state.cartSeed.promoEvents.filter { !it.byCode || it.code in unlockedEvents }

    /** The cart as the app reads it, its totals computed from the lines and the choices. */
    fun toCart(state: ShopState): Cart {
        val seed = state.cartSeed
        val items = lines.map { line ->
            val product = state.products.first { it.id == line.productId }
            val modifiers = line.modifiers.map { id -> product.modifiers.first { it.id == id } }
            val price = product.price + modifiers.sumOf { it.price }
            model.CartItem(
                id = product.id, productId = product.id, name = product.title, count = line.count, price = price,
                total = price * line.count, options = line.modifiers, ingredientIds = line.ingredients, imageUrl = product.imageUrl, amount = line.count.toDouble(),
                weight = product.weight, oldPrice = product.oldPrice?.toFloat(),
                mods = modifiers.map { CartModifier(it.id, it.title, it.price, it.title) }
            )
        }
        val itemsAmount = items.sumOf { it.total }
        val events = visibleEvents(state)
        val percent = events.filter { it.code in activeEvents }.sumOf { it.discountPercent } +
            (seed.promoCodes.firstOrNull { it.code == promoCode }?.discountPercent ?: 0)
        val promoDiscount = itemsAmount * percent / 100
        val compensations = seed.compensations.filter { it.id in this.compensations }
        val deliveryPrice = when {
            place.deliveryType == DeliveryType.SELF || place.deliveryType == DeliveryType.SELF_CAR -> 0.0
            zone != null -> zone!!.let { if (it.freeFrom != null && itemsAmount >= it.freeFrom) 0.0 else it.price }
            else -> seed.deliveryTiers.filter { itemsAmount >= it.fromAmount }.maxByOrNull { it.fromAmount }?.price ?: 0.0
        }
        val additionalAmount = seed.additionalProducts.sumOf { product -> product.options.sumOf { it.price * (additional[it.id] ?: 0) } }
        val totalPrice = (itemsAmount - promoDiscount - compensations.sumOf { it.amount.toDouble() }).coerceAtLeast(0.0) + deliveryPrice + additionalAmount
        return Cart(
            id = id,
            status = if (items.isEmpty()) "0" else "1",
            cityId = place.cityId,
            deliveryType = place.deliveryType,
            departmentId = place.departmentId,
            address = place.address,
            deliveryInfo = place.deliveryInfo,
            deliveryTimeSeconds = place.deliveryTimeSeconds,
            excludedItems = items.filter { it.productId in stopList },
            items = items,
            products = seed.additionalProducts.map { product ->
                val options = product.options.map { Cart.Product.Option(it.id, it.title, additional[it.id] ?: 0) }
                Cart.Product(product.id, product.title, options, product.options.sumOf { it.price * (additional[it.id] ?: 0) })
            },
            count = items.sumOf { it.count },
            itemsCountText = countText(items.sumOf { it.count }),
            itemsAmount = itemsAmount,
            total = itemsAmount.toFloat(),
            totalAmount = itemsAmount.toFloat(),
            totalPrice = totalPrice.toFloat(),
            amountToPay = totalPrice.toFloat(),
            minimumAmount = seed.minimumAmount,
            promoDiscount = promoDiscount.toFloat(),
            deliveryPrice = deliveryPrice,
            deliveryTiers = seed.deliveryTiers,
            freeDeliveryFrom = seed.deliveryTiers.firstOrNull { it.price <= 0.0 }?.fromAmount,
            compensations = compensations,
            promoEventData = events.map { it.toPromoEvent(it.code in activeEvents, gifts[it.code].orEmpty()) }
        ).let { CheckoutRoutes.decorate(state, this, it) }
    }
}

/** The cart's seed data: shop.json's "cart" section. */
class CartSeed(
    val minimumAmount: Float = 0f,
    val deliveryTiers: List<PriceTime.PriceItem> = emptyList(),
    val additionalProducts: List<Additional> = emptyList(),
    val promoCodes: List<PromoCode> = emptyList(),
    val promoEvents: List<Event> = emptyList(),
    val compensations: List<Compensation> = emptyList()
) {
    class Additional(val id: Int = 0, val title: String? = null, val options: List<Option> = emptyList())

    class Option(val id: Int = 0, val title: String? = null, val price: Double = 0.0)

    /** A promo code: a discount in percent, or a promo event it shows and switches on. */
    class PromoCode(val code: String = "", val discountPercent: Int = 0, val promoEvent: String? = null)

    /** A promo event; byCode: shown only once its promo code was applied. */
    class Event(
        val id: Int = 0,
        val code: String = "",
        val title: String? = null,
        val description: String? = null,
        val byCode: Boolean = false,
        val discountPercent: Int = 0,
        val info: PromoEvent.Info? = null,
        val giftInfo: PromoEvent.GiftInfo? = null
    ) {
        fun toPromoEvent(active: Boolean, chosen: Map<Int, Int>) = PromoEvent(
            id = id, code = code, title = title, description = description,
            status = if (active) PromoEventStatus.Active else PromoEventStatus.Inactive,
            info = info,
            giftInfo = giftInfo?.let { it.copy(items = it.items?.map { item -> item.copy(count = chosen[item.id] ?: 0) }) }
        )
    }
}

/** "3 товара": the cart's count as the home screen shows it. */
private fun countText(count: Int): String {
    val word = when {
        count % 100 in 11..14 -> "товаров"
        count % 10 == 1 -> "товар"
        count % 10 in 2..4 -> "товара"
        else -> "товаров"
    }
    return "$count $word"
}
