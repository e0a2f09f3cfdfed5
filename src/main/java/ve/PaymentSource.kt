package ve

/** Where a payment of a kind comes from when it is not entered anew. */
enum class PaymentSource { SAVED_CARD, SAVED_SBP }
