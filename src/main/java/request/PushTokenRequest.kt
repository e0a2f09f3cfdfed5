/*
 * Request body carrying the device's push token as one string.
 */
package request

data class PushTokenRequest(
    val token: String
)
