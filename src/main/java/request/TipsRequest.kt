package request

data class TipsRequest(
    val employeeId: Int,
    val orderId: Int,
    val comment: String? = null,
    val paymentMethod: String? = null
)
