// The shop backend replacement's orders: placed orders whose statuses advance on the
// replacement's clock (or by a test's call), their couriers' tracks, ratings, tips and receipts. The
// orders are placed at the seeded cities' restaurants; repeated orders fill the carts of CartRoutes.
package backend

import model.Department
import model.Order
import request.OrderScoreRequest
import request.TipsRequest
import java.util.Date
import kotlin.math.min

class OrdersState(private val cities: () -> List<SeedCity>) {

    private class SeedItem(val productId: Int = 0, val name: String = "", val count: Int = 1, val price: Float = 0f)

    private class SeedOrder(
        /** The order's id, else the next one. */
        val id: Int? = null,
        val deliveryType: String = "delivery",
        val restaurantId: Int = 0,
        val address: String? = null,
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val items: List<SeedItem> = emptyList(),
        val finished: Boolean = false,
        val rated: Boolean = false,
        val cancelled: Boolean = false,
        /** The seeded customer (session token) the order belongs to. */
        val customer: String? = null
    )

    private class Seed(
        val statusSeconds: Long = 600,
        val courierPointSeconds: Long = 60,
        val tipsReceiptPolls: Int = 2,
        val statuses: Map<String, List<Order.Status>> = emptyMap(),
        val stopList: List<Int> = emptyList(),
        val seed: List<SeedOrder> = emptyList()
    )

    private val seed = ShopData.section("orders", Seed::class.java)

    /** How long each status lasts before the order moves on by itself. */
    var statusSeconds = seed.statusSeconds

    /** How often a courier reports where it is. */
    var courierPointSeconds = seed.courierPointSeconds

    /** How many times the app asks for a tips receipt before it is ready. */
    var tipsReceiptPolls = seed.tipsReceiptPolls

    /** The steps of an order by its delivery type ("self_car" goes as "self"). */
    val statuses: Map<String, List<Order.Status>> = seed.statuses

    /** The restaurants orders are placed at: those of the seeded cities. */
    val restaurants: List<Department> get() = cities().flatMap { city -> city.departments.map { it.toDepartment() } }

    /** The city of the restaurant. */
    fun cityOf(restaurant: Department): Int = cities().first { city -> city.departments.any { it.id == restaurant.id } }.id

    /** The products out of stock now. */
    val stopList: MutableSet<Int> = seed.stopList.toMutableSet()

    /** Moves the replacement's clock on, as time passing would. */
    var clockOffsetMillis = 0L

    fun now(): Long = System.currentTimeMillis() + clockOffsetMillis

    class Item(val productId: Int, val name: String, val count: Int, val price: Float)

    class Point(val latitude: Double, val longitude: Double)

    /** A placed order and what happened to it. */
    class ShopOrder(
        val id: Int,
        val deliveryType: String,
        val restaurant: Department,
        val address: String?,
        val destination: Point?,
        val items: List<Item>,
        val createdAt: Long
    ) {
        var statusIndex = 0
        var statusChangedAt = createdAt
        var cancelled = false
        var cancelReason: String? = null
        var removed = false
        var carArrivedMessages = 0
        var score: OrderScoreRequest? = null
        val tips = mutableListOf<TipsRequest>()
        var receiptChecks = 0

        /** When the courier stopped reporting its place; null while it reports. */
        var courierSilentSince: Long? = null

        /** An order sent from a cart (cart/send): what was charged and how it is paid. */
        var total: Float? = null
        var deliveryPrice: Float? = null
        var paymentType: Int? = null
        var change: Int? = null
        var cardId: Int? = null
        var email: String? = null

        /** Who sent it (the session token): the lists of orders answer each customer their own. */
        var customer: String? = null

        /** The time chosen at checkout, and the address's details (flat, entrance...), as sent. */
        var deliveryDate: Date? = null
        var addressDetails: String? = null
    }

    val all = mutableListOf<ShopOrder>()

    private var nextId = 1001

    init {
        seed.seed.forEach { order ->
            val placed = place(
                order.deliveryType, order.restaurantId, order.address,
                order.takeIf { it.address != null }?.let { Point(it.latitude, it.longitude) },
                order.items.map { Item(it.productId, it.name, it.count, it.price) },
                createdAt = now() - DAY_MILLIS,
                id = order.id
            )
            placed.customer = order.customer
            if (order.finished) placed.statusIndex = steps(placed).size - 1
            if (order.cancelled) placed.cancelled = true
            if (order.rated) placed.score = OrderScoreRequest(placed.id, contents = Order.OrderContents(score = 5))
        }
    }

    /** Places an order now (or at createdAt) at the restaurant; address and destination for a delivery. */
    fun place(
        deliveryType: String,
        restaurantId: Int,
        address: String?,
        destination: Point?,
        items: List<Item>,
        createdAt: Long = now(),
        id: Int? = null
    ): ShopOrder {
        val restaurant = restaurants.first { it.id == restaurantId }
        return ShopOrder(id ?: nextId++, deliveryType, restaurant, address, destination, items, createdAt).also { all += it }
    }

    fun find(id: Int?): ShopOrder? = all.firstOrNull { it.id == id }

    fun steps(order: ShopOrder): List<Order.Status> = statuses[if (order.deliveryType == "delivery") "delivery" else "self"].orEmpty()

    /** Moves the order to its next step, as the restaurant or the courier would. */
    fun advance(order: ShopOrder) {
        if (order.statusIndex < steps(order).size - 1) {
            order.statusIndex++
            order.statusChangedAt = now()
        }
    }

    /** Moves the order on for the time that passed since its last step. */
    fun update(order: ShopOrder) {
        while (!order.cancelled && order.statusIndex < steps(order).size - 1 &&
            now() - order.statusChangedAt >= statusSeconds * 1000
        ) {
            order.statusChangedAt += statusSeconds * 1000
            order.statusIndex++
        }
    }

    fun isFinished(order: ShopOrder) = order.cancelled || order.statusIndex == steps(order).size - 1

    fun status(order: ShopOrder): Order.Status = steps(order)[order.statusIndex]

    /** The courier has the order: it is on its way. */
    fun hasCourier(order: ShopOrder) = !order.cancelled && status(order).code == COURIER_STATUS

    /**
     * Where the courier has been: a point every courierPointSeconds since it took the order, on the
     * straight way from the restaurant to the customer, until it went silent. Times in seconds.
     */
    fun track(order: ShopOrder): List<Pair<Point, Long>> {
        val destination = order.destination ?: return emptyList()
        if (!hasCourier(order)) return emptyList()
        val start = order.statusChangedAt
        val end = min(now(), order.courierSilentSince ?: Long.MAX_VALUE)
        val step = courierPointSeconds * 1000
        return generateSequence(start) { it + step }.takeWhile { it <= end }.map { time ->
            val share = min(1.0, (time - start).toDouble() / (statusSeconds * 1000))
            Point(
                order.restaurant.latitude + (destination.latitude - order.restaurant.latitude) * share,
                order.restaurant.longitude + (destination.longitude - order.restaurant.longitude) * share
            ) to time / 1000
        }.toList()
    }

    companion object {
        const val COURIER_STATUS = 20
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
