/*
 * Cart model holding what the checkout screens read: items, delivery, prices, discounts and
 * payment options. calcTotalAmount adds itemsAmount, the additional products' prices and the
 * delivery price. calcTotalAmountClean then subtracts discount, promoDiscount and the
 * compensations. Example: with tiers (fromAmount 0, price 200) and (fromAmount 1000, price 0) and
 * itemsAmount 800, baseAmount is 200 and extraAmount is 1000, which is the next tier's threshold
 * rather than the 200 still missing. With no tiers, baseAmount falls back to deliveryPrice and
 * then to 0, and extraAmount is null.
 */
package model

import java.util.Date

/**
 * The shopping cart as the shop backend returns it.
 */
data class Cart(
    val id: Int? = null,
    val status: String? = null,
    val cityId: Int? = null,
    val departmentId: Int? = null,
    val deliveryType: DeliveryType = DeliveryType.UNDEFINED,
    val deliveryInfo: DeliveryInfo? = null,
    val address: Address? = null,
    val carInfo: String? = null,
    val deliveryDate: Date? = null,
    val orderTime: Date? = null,
    val minTime: Date? = null,
    val availableFrom: Date? = null,
    val timeIntervals: List<TimeInterval> = emptyList(),
    val deliveryTimeSeconds: Int? = null,
    val deliveryClosestSelf: List<DeliveryClosestSelf> = emptyList(),
    val items: List<CartItem> = emptyList(),
    val excludedItems: List<CartItem> = emptyList(),
    val products: List<Product>? = null,
    val ingredients: List<Ingredient>? = null,
    val count: Int? = null,
    val itemsCountText: String? = null,
    val itemsAmount: Double = 0.0,
    val total: Float = 0f,
    val totalAmount: Float = 0f,
    val totalPrice: Float = 0f,
    val minimumAmount: Float = 0f,
    val amountToPay: Float = 0f,
    val discount: Float = 0f,
    val promoDiscount: Float = 0f,
    val deliveryPrice: Double? = null,
    val freeDeliveryFrom: Double? = null,
    val deliveryTiers: List<PriceTime.PriceItem>? = null,
    val bonusesApplied: Int = 0,
    val bonusesGained: Float = 0f,
    val paymentOptions: List<PaymentOption> = emptyList(),
    val paymentTypes: List<PaymentType> = emptyList(),
    val compensations: List<Compensation> = emptyList(),
    val personalPromocodes: List<String> = emptyList(),
    val promoEventData: List<PromoEvent> = emptyList(),
    val warnings: List<String> = emptyList(),
    val isUpdating: Boolean = false
) {

    /**
     * The items, the additional products and the delivery price, before any discount.
     */
    fun calcTotalAmount(): Double = itemsAmount + products.orEmpty().sumOf { it.price } + (deliveryPrice ?: 0.0)

    /**
     * The total after the cart and promo discounts and the compensations: what the order charges.
     */
    fun calcTotalAmountClean(): Double = calcTotalAmount() - discount - promoDiscount - compensations.sumOf { it.amount.toDouble() }

    /** Where a delivery cart goes, as the address screens read it. */
    val addressPoint: AddressPoint?
        get() = deliveryInfo?.let {
            // street takes the one-line address, while city and house stay null. A missing
            // addressId gives id 0, a map point, and a missing cityId falls back to the cart's.
            // DeliveryInfo coordinates default to 0.0, not NaN, so a pair that was never sent
            // still passes hasCoordinates.
            AddressPoint(it.addressId ?: 0, it.cityId ?: cityId, null, it.address, null, it.latitude, it.longitude)
        }

    /** The delivery price of the smallest orders, before any tier lowers it. */
    fun baseAmount(): Float = (deliveryTiers?.minByOrNull { it.fromAmount }?.price ?: deliveryPrice ?: 0.0).toFloat()

    /** What the items have to reach for the next delivery tier; null when there is none. */
    fun extraAmount(): Double? = deliveryTiers?.map { it.fromAmount }?.filter { it > itemsAmount }?.minOrNull()

    // The tiers as they are; null when the cart has none.
    fun priceItems(): List<PriceTime.PriceItem>? = deliveryTiers

    /**
     * Where a delivery cart goes.
     */
    data class DeliveryInfo(
        val addressId: Int? = null,
        val cityId: Int? = null,
        val address: String? = null,
        val fullAddress: String? = null,
        val deliveryDetails: String? = null,
        val latitude: Double = 0.0,
        val longitude: Double = 0.0
    )

    /**
     * A pickup point near the delivery address. The address and distance are filled in on the
     * device from the department list.
     */
    data class DeliveryClosestSelf(
        val departmentId: Int = 0,
        var address: String? = null,
        var distance: Double = -1.0,
        val date: Date = Date(0)
    )

    // A delivery time window; either end may be null.
    data class TimeInterval(
        val from: Date? = null,
        val to: Date? = null
    )

    // An ingredient of the cart; available defaults to true.
    data class Ingredient(
        val id: Int = 0,
        val title: String? = null,
        val available: Boolean = true
    )

    /**
     * A product the cart offers on its own (gifts and additional products), with its options and
     * what the chosen ones cost.
     */
    data class Product(
        val id: Int = 0,
        val title: String? = null,
        val options: List<Option> = emptyList(),
        val price: Double = 0.0
    ) {

        /**
         * An option of a cart product, with its count.
         */
        data class Option(
            val id: Int = 0,
            val title: String? = null,
            val count: Int = 0
        )
    }

    /**
     * The order flags a customer can switch on for the cart.
     */
    enum class Flag(private val value: Int) {
        /**
         * Each flag carries a fixed integer code, read through code().
         */
        WHATSAPP(1),
        DISCOUNT(2),
        WARM_UP(3);

        /**
         * The code comes from the constructor argument, so reordering the constants leaves it
         * unchanged, unlike ordinal.
         */
        fun code(): Int = value
    }

    /**
     * Body of cart/orderFlags.
     */
    data class Flags(
        val whatsapp: Boolean = false,
        val discount: Boolean = false,
        val warmUp: Boolean = false
    )
}
