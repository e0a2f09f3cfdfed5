/*
 * Builds the JSON for the payments API's readiness check: API version 2.0 with a single card
 * method.
 */
package utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * The Google Pay request the app makes: card payments through the shop's gateway.
 */
object GooglePayConfig {

    /**
     * Cards are accepted with either auth method and on the two listed networks.
     */
    private fun cardPaymentMethod() = JSONObject()
        .put("type", "CARD")
        .put(
            "parameters", JSONObject()
                .put("allowedAuthMethods", JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS")))
                .put("allowedCardNetworks", JSONArray(listOf("MASTERCARD", "VISA")))
        )

    /** The readiness request, null when it cannot be built. */
    fun readConfig(): JSONObject? = runCatching {
        // Any exception while building is turned into null by runCatching.
        JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod()))
    }.getOrNull()
}
