/*
 * Builds a Google Pay PaymentDataRequest as JSON. It allows card payments on two networks,
 * tokenized through the named gateway, with a final total in roubles.
 */
package gh

import org.json.JSONArray
import org.json.JSONObject

/** The Google Pay payment request: a card payment through the shop's gateway. */
object GooglePayRequest {

    /** The request for the price (roubles), null when it can't be built. */
    fun createPaymentDataRequest(price: String, gateway: String, merchantId: String): JSONObject? = runCatching {
        // Card payments through PAN_ONLY or CRYPTOGRAM_3DS on MASTERCARD or VISA. The token is
        // made for the given gateway and merchant id.
        val card = JSONObject()
            .put("type", "CARD")
            .put("parameters", JSONObject()
                .put("allowedAuthMethods", JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS")))
                .put("allowedCardNetworks", JSONArray(listOf("MASTERCARD", "VISA"))))
            .put("tokenizationSpecification", JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", JSONObject().put("gateway", gateway).put("gatewayMerchantId", merchantId)))
        // The price string is passed through unchanged, so its format is the caller's duty. Any
        // JSONException from the builder becomes null through runCatching.
        JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(card))
            .put("transactionInfo", JSONObject()
                .put("totalPrice", price)
                .put("totalPriceStatus", "FINAL")
                .put("currencyCode", "RUB"))
    }.getOrNull()
}
