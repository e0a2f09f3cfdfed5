package ve

/** The bank an SBP payment went through, kept to offer it first next time. */
data class SbpPaymentRequest(val bankName: String, val bankPackageName: String)
