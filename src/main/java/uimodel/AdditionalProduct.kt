package uimodel

/** An additional product of an order (a sauce, cutlery...). */
data class AdditionalProduct(
    val id: Int,
    val name: String,
    val count: Int,
    val price: Float
)
