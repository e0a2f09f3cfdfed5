package af

/** The backend refused to send another code yet; seconds: how long until it will. */
class TooManyRequestsException(val seconds: Int?) : RuntimeException("Too many requests")
