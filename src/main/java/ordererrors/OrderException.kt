package ordererrors

/** The backend refused the order, with its message. */
class OrderException(message: String?) : Exception(message)
