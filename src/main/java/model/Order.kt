/*
 * Holds an order as the history and order screens use it: its dates, status step, lines, prices,
 * delivery and payment details, contacts, tips receiver and the customer's rating. The nested
 * types group these parts. All fields have defaults, so partial data still builds an instance.
 * items is the only var, so it can be replaced on an existing instance, and that changes its
 * equals and hashCode.
 */
package model

import java.util.Date

/**
 * An order of the customer, current or finished.
 */
data class Order(
    val id: Int = 0,
    val number: String = "",
    val orderGuid: String? = null,
    val date: Date? = null,
    val createdAt: Date? = null,
    val timeZone: String? = null,
    val deliveryDate: Date? = null,
    val deliveryType: String? = null,
    val status: Status? = null,
    var items: List<OrderItem> = emptyList(),
    val productsPrice: Float = 0f,
    val totalPrice: Float = 0f,
    val originalPrice: Float = 0f,
    val finalPrice: Float = 0f,
    val discount: Float = 0f,
    val deliveryPrice: Float? = null,
    val regionDeliveryPrice: Float? = null,
    val deliveryTerms: String? = null,
    val deliveryCondition: String? = null,
    val bonusesGained: Float? = null,
    val address: String? = null,
    val addressPostfix: String? = null,
    val restaurantAddress: String? = null,
    val cafeId: Int? = null,
    val departmentId: String? = null,
    val courierId: String? = null,
    val contact: Contact? = null,
    val selfCar: SelfCar? = null,
    val payment: Payment? = null,
    val tipsInfo: TipsInfo? = null,
    val contents: OrderContents? = null,
    val isCancelable: Boolean = false,
    val isCancelled: Boolean = false,
    val isRemoved: Boolean = false,
    val isDeleted: Boolean = false,
    val isArchived: Boolean = false,
    val isRateable: Boolean = false,
    val isRated: Boolean = false
) {

    /**
     * Returns isRateable as it is; isRated plays no part in the answer.
     */
    fun canRate(): Boolean = isRateable

    /**
     * A step of the order's progress; the list comes from orders/statuses.
     */
    data class Status(
        val code: Int = 0,
        val title: String? = null,
        val isPassed: Boolean = false
    )

    /**
     * A line of the order; isUnavailable is nullable, so null is a third state apart from true and
     * false.
     */
    data class OrderItem(
        val id: Int = 0,
        val productId: Int = 0,
        val name: String? = null,
        val count: Int = 0,
        val price: Float = 0f,
        val isUnavailable: Boolean? = null
    )

    data class Contact(
        val name: String? = null,
        val phone: String? = null
    )

    /**
     * The car's number and description; either may be null.
     */
    data class SelfCar(
        val carNumber: String? = null,
        val carInfo: String? = null
    )

    /**
     * details is a free map from string to string; its keys are not fixed here.
     */
    data class Payment(
        val type: String? = null,
        val details: Map<String, String>? = null
    )

    /**
     * Who receives the tips for the order.
     */
    data class TipsInfo(
        val phone: String? = null,
        val userName: String? = null,
        val partnerId: String? = null
    )

    /**
     * A point the customer can rate the order on.
     */
    data class Criterion(
        val id: Int = 0,
        val title: String? = null,
        val selected: Int = 0
    )

    /**
     * The customer's rating of the order.
     */
    data class OrderContents(
        val score: Int = 0,
        val feedback: String? = null,
        val savedCriteria: List<Criterion>? = null,
        val defaultCriteria: List<Criterion>? = null,
        val anonymous: Boolean = false
    )
}
