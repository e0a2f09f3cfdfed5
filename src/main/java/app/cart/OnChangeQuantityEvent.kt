package app.cart

/** A tap on a gift's + or -: the gift's id. */
sealed class OnChangeQuantityEvent(val id: Int) {
    class Increment(id: Int) : OnChangeQuantityEvent(id)
    class Decrement(id: Int) : OnChangeQuantityEvent(id)
}
