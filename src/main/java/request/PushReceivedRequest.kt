/*
 * Request body naming the received push by its id.
 */
package request

data class PushReceivedRequest(
    val pushId: String
)
