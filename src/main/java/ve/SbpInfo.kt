package ve

/** The bank the user last paid with through SBP. */
data class SbpInfo(val image: String?, val schema: String? = null)
