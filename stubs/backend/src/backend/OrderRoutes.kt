// The shop backend replacement: orders/* (the order under way, details, statuses, history,
// cancelling, rating, tips and their receipts), the courier's way (geo/courierRoute) with a
// routing service for it, and repeating an order into the cart (the cart of CartRoutes). The last
// unrated order (orders/scoreOrderInfo) is CatalogRoutes'; the restaurants are AddressRoutes'.
package backend

import cart.RepeatOrderRequest
import model.CartItem
import model.Order
import request.CancelOrderRequest
import request.CurrentOrderMessageRequest
import request.OrderScoreRequest
import request.TipsRequest
import response.BaseResponse
import response.CancelOrderResponse
import response.CartResponse
import response.CourierRouteResponse
import response.OrderScoreResponse
import response.OrdersResponse
import response.OsmRouteResponse
import tips.TipsReceipt
import tips.TipsResult
import java.util.Date
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sqrt

object OrderRoutes {

    /** What the score screen offers to praise (5 stars) or to blame. */
    private val defaultCriteria = listOf(Order.Criterion(1, "Вкусно"), Order.Criterion(2, "Быстро"), Order.Criterion(3, "Вежливый курьер"))
    private val savedCriteria = listOf(Order.Criterion(4, "Остыло"), Order.Criterion(5, "Опоздали"), Order.Criterion(6, "Не то положили"))

    /** The status of a cancelled order, after the steps it passed. */
    private val CANCELLED = Order.Status(90, "Заказ отменён")

    private const val FREE_DELIVERY_FROM = 1000f
    private const val DELIVERY_PRICE = 199f

    private fun notFound(what: String) = ShopBackend.Reply(404, mapOf("error" to "$what not found"))

    private fun conflict(message: String) = ShopBackend.Reply(409, mapOf("error" to message, "message" to message))

    fun register(backend: ShopBackend) = with(backend) {
        val orders = state.orders

        fun order(id: Int?): OrdersState.ShopOrder? = orders.find(id)?.also(orders::update)

        /** The order as the app reads it, computed from what happened to it. */
        fun json(order: OrdersState.ShopOrder): Order {
            val steps = orders.steps(order)
            val finished = orders.isFinished(order)
            val productsPrice = order.items.sumOf { (it.price * it.count).toDouble() }.toFloat()
            // An order sent from a cart (cart/send) keeps the cart's delivery price and what it charged.
            val deliveryPrice = if (order.total != null) order.deliveryPrice
                else if (order.deliveryType == "delivery" && productsPrice < FREE_DELIVERY_FROM) DELIVERY_PRICE else null
            val total = order.total ?: (productsPrice + (deliveryPrice ?: 0f))
            val created = Date(order.createdAt)
            return Order(
                id = order.id,
                number = order.id.toString(),
                orderGuid = order.id.toString(),
                date = created,
                createdAt = created,
                timeZone = "Europe/Moscow",
                deliveryDate = order.deliveryDate ?: Date(order.createdAt + steps.size * orders.statusSeconds * 1000),
                deliveryType = order.deliveryType,
                status = if (order.cancelled) CANCELLED else orders.status(order),
                items = order.items.mapIndexed { index, item ->
                    Order.OrderItem(index + 1, item.productId, item.name, item.count, item.price, item.productId in orders.stopList)
                },
                productsPrice = productsPrice,
                discount = (productsPrice + (deliveryPrice ?: 0f) - total).coerceAtLeast(0f),
                totalPrice = total,
                originalPrice = total,
                finalPrice = if (order.cancelled) 0f else total,
                deliveryPrice = deliveryPrice,
                bonusesGained = if (finished && !order.cancelled) (total * 0.05f).roundToInt().toFloat() else null,
                address = order.address,
                addressPostfix = order.addressDetails,
                restaurantAddress = order.restaurant.address,
                cafeId = order.restaurant.id,
                departmentId = orders.cityOf(order.restaurant).toString(),
                courierId = if (orders.hasCourier(order)) "courier-${order.id}" else null,
                contact = Order.Contact(order.restaurant.name, order.restaurant.contacts.phone),
                payment = order.paymentType?.let { type ->
                    Order.Payment(type.toString(), listOfNotNull(order.change?.takeIf { it > 0 }?.let { "Сдача с" to "$it ₽" }).toMap())
                },
                tipsInfo = if (order.deliveryType == "delivery" && order.statusIndex >= steps.indexOfFirst { it.code == OrdersState.COURIER_STATUS } && !order.cancelled)
                    Order.TipsInfo(order.restaurant.contacts.phone, "Курьер заказа ${order.id}", "partner-${order.restaurant.id}") else null,
                contents = Order.OrderContents(
                    score = order.score?.contents?.score ?: 0,
                    feedback = order.score?.contents?.feedback,
                    savedCriteria = savedCriteria,
                    defaultCriteria = defaultCriteria,
                    anonymous = order.score?.contents?.anonymous ?: false
                ),
                isCancelable = !order.cancelled && order.statusIndex < 2,
                isCancelled = order.cancelled,
                isRemoved = order.removed,
                isArchived = finished && !order.cancelled,
                isRateable = finished && !order.cancelled && order.score == null,
                isRated = order.score != null
            )
        }

        /** The orders of the customer the call comes from (its session token). */
        fun own(call: ShopBackend.Call) = call.header("Authorization")?.removePrefix("Bearer ").let { customer ->
            orders.all.filter { customer != null && it.customer == customer }.onEach(orders::update)
        }

        route("GET", "orders/current") { call ->
            own(call).lastOrNull { !orders.isFinished(it) && !it.removed }?.let(::json)
                ?: notFound("current order")
        }

        route("GET", "orders/details/{id}") { call ->
            order(call.pathParams["id"]?.toIntOrNull())?.let(::json) ?: notFound("order")
        }

        route("GET", "orders/statuses") { call ->
            order(call.query["order_id"]?.toIntOrNull())?.let { order ->
                if (order.cancelled) orders.steps(order).take(order.statusIndex + 1) + CANCELLED else orders.steps(order)
            } ?: notFound("order")
        }

        route("GET", "orders/list") { call ->
            val withCancelled = call.query["with_cancelled"] != "false"
            val customer = call.header("Authorization")?.removePrefix("Bearer ")?.let { state.customerOrders[it] }.orEmpty()
            val list = own(call)
                .filter { !it.removed && (withCancelled || !it.cancelled) }
                .map(::json)
                .plus(customer.filter { withCancelled || !it.isCancelled })
                .sortedByDescending { it.id }
            val offset = call.query["offset"]?.toIntOrNull() ?: 0
            val max = call.query["max_records"]?.toIntOrNull() ?: list.size
            OrdersResponse(list.drop(offset).take(max), list.size)
        }

        route("POST", "orders/cancel") { call ->
            val request = call.body(CancelOrderRequest::class.java)
            val order = order(request.orderId) ?: return@route notFound("order")
            if (order.cancelled || order.statusIndex >= 2) return@route conflict("Заказ уже нельзя отменить")
            order.cancelled = true
            order.cancelReason = request.reason
            CancelOrderResponse(success = true)
        }

        route("POST", "orders/currentOrderMessage") { call ->
            val order = order(call.body(CurrentOrderMessageRequest::class.java).orderId) ?: return@route notFound("order")
            if (order.deliveryType != "self_car") return@route conflict("Заказ не на машине")
            order.carArrivedMessages++
            BaseResponse(success = true)
        }

        route("POST", "orders/score") { call ->
            val request = call.body(OrderScoreRequest::class.java)
            val order = order(request.orderId) ?: return@route notFound("order")
            if (!orders.isFinished(order) || order.cancelled || order.score != null) return@route conflict("Этот заказ нельзя оценить")
            val score = request.contents?.score ?: 0
            if (score !in 1..5) return@route ShopBackend.Reply(400, OrderScoreResponse(false, "score 1..5 required"))
            order.score = request
            OrderScoreResponse(success = true)
        }

        route("POST", "orders/tips") { call ->
            val request = call.body(TipsRequest::class.java)
            val order = order(request.orderId) ?: return@route notFound("order")
            if (json(order).tipsInfo == null) return@route conflict("Чаевые для этого заказа недоступны")
            if (request.amount <= 0) return@route ShopBackend.Reply(400, TipsResult(false))
            order.tips += request
            order.receiptChecks = 0
            TipsResult(success = true)
        }

        route("GET", "orders/getTipsCheck") { call ->
            val order = order(call.query["order_id"]?.toIntOrNull()) ?: return@route notFound("order")
            if (order.tips.isEmpty()) return@route notFound("tips")
            order.receiptChecks++
            if (order.receiptChecks <= orders.tipsReceiptPolls) TipsReceipt("retry")
            else TipsReceipt("ok", "${url}receipts/tips-${order.id}")
        }

        route("GET", "geo/courierRoute") { call ->
            val courier = call.query["courier_id"] ?: return@route ShopBackend.Reply(400, mapOf("error" to "courier_id required"))
            val order = orders.all.onEach(orders::update).firstOrNull { "courier-${it.id}" == courier && orders.hasCourier(it) }
                ?: return@route notFound("courier")
            val from = call.query["from_time"]?.toLongOrNull() ?: 0L
            val destination = order.destination!!
            CourierRouteResponse(
                timestamp = orders.now() / 1000,
                routePoints = orders.track(order).filter { it.second >= from }
                    .map { (point, time) -> CourierRouteResponse.RoutePoint(point.latitude, point.longitude, time) },
                stops = listOf(CourierRouteResponse.RoutePoint(destination.latitude, destination.longitude)),
                deliveryType = "delivery",
                routingUrl = "${url}osrm"
            )
        }

        // A routing service for the courier's map: the way through the points, as straight legs.
        route("GET", "osrm/route/v1/driving/{coordinates}") { call ->
            val points = call.pathParams["coordinates"]!!.split(';').map { pair ->
                pair.split(',').let { it[1].toDouble() to it[0].toDouble() }
            }
            // The route here is only the straight legs between the given points, measured on a
            // flat-earth approximation and timed at a fixed 8 m/s, unlike OSRM, which follows the
            // road network and times each leg by its travel profile.
            val distance = points.zipWithNext { a, b -> metres(a, b) }.sum()
            // Query options such as geometries or overview are ignored and the geometry is always
            // the precision-5 encoded polyline, unlike OSRM, which honours those options and only
            // defaults to that encoding.
            OsmRouteResponse("Ok", listOf(OsmRouteResponse.Route(distance, distance / 8.0, encode(points))))
        }

        route("POST", "cart/repeatLastOrder") { call ->
            val request = call.body(RepeatOrderRequest::class.java)
            val order = order(request.orderId.toIntOrNull()) ?: return@route notFound("order")
            val cart = state.cartOf(call)
            // What the menu no longer has, or has out of stock, can't go into the cart.
            val (available, stopped) = order.items.partition { item ->
                item.productId !in orders.stopList && state.products.any { it.id == item.productId }
            }
            // Repeating it all first asks the customer about what can't be repeated.
            if (!request.repeatAll || stopped.isEmpty()) {
                available.forEach { item ->
                    cart.lines.firstOrNull { it.productId == item.productId && it.modifiers.isEmpty() }?.let { it.count += item.count }
                        ?: cart.lines.add(CartState.Line(item.productId, emptyList(), item.count))
                }
            }
            val excluded = if (request.repeatAll) stopped.map {
                CartItem(0, it.productId, it.name, it.count, null, it.price.toDouble(), (it.price * it.count).toDouble())
            } else emptyList()
            CartResponse(cart.toCart(state).copy(excludedItems = excluded))
        }
    }

    private fun metres(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        val dLat = (b.first - a.first) * 111_320.0
        val dLon = (b.second - a.second) * 111_320.0 * cos(a.first * PI / 180)
        return sqrt(dLat * dLat + dLon * dLon)
    }

    /** The encoded polyline format (precision 5) of the points (latitude, longitude). */
    private fun encode(points: List<Pair<Double, Double>>): String {
        val out = StringBuilder()
        var lastLat = 0L
        var lastLon = 0L
        fun put(delta: Long) {
            var value = if (delta < 0) (delta shl 1).inv() else delta shl 1
            while (value >= 0x20) {
                out.append(((0x20 or (value and 0x1f).toInt()) + 63).toChar())
                value = value shr 5
            }
            out.append((value + 63).toInt().toChar())
        }
        points.forEach { (lat, lon) ->
            val latE5 = (lat * 1e5).roundToLong()
            val lonE5 = (lon * 1e5).roundToLong()
            put(latE5 - lastLat)
            put(lonE5 - lastLon)
            lastLat = latE5
            lastLon = lonE5
        }
        return out.toString()
    }
}
