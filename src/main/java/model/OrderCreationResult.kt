/*
 * Maps the backend's answer to order creation into a result the checkout can branch on, through
 * from().
 */
package model

/**
 * The answer to cart/send as the checkout reads it: the new order, where to pay for it, or why the
 * backend refused it (with the cart as it now stands).
 */
data class OrderCreationResult(
    val isSuccess: Boolean,
    val errorType: ErrorType?,
    val errorMessage: String?,
    val cart: Cart?,
    val orderId: String?,
    val paymentUrl: String?,
    val returnUrl: String?,
    val confirmationToken: String?
) {
    enum class ErrorType { STOP_LIST, INGREDIENT_CHANGE, TIME_CHANGE, OTHER }

    companion object {
        /**
         * isSuccess is true exactly when errorType is null. An error name that matches an
         * ErrorType exactly maps to it, so "STOP_LIST" gives STOP_LIST, while "stop_list" or any
         * unknown text gives OTHER.
         */
        fun from(order: CreatedOrder) = OrderCreationResult(
            order.errorType == null,
            order.errorType?.let { type -> ErrorType.values().firstOrNull { it.name == type } ?: ErrorType.OTHER },
            order.message,
            order.cart,
            order.orderId,
            order.paymentUrl,
            order.returnUrl,
            order.confirmationToken
        )
    }
}
