package errors

import model.CartItem

/** The chosen time is refused because these items can't be made by then. */
class StopListException(val items: List<CartItem>, message: String? = null) : Exception(message)
