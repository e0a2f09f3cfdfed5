package util

import org.json.JSONObject
import utils.GooglePayConfig

/** Google Pay's requests and results. */
object PaymentHelper {

    /** The readiness request, null when it can't be built. */
    fun readyToPayJson(): JSONObject? = GooglePayConfig.readConfig()

    /** The gateway's payment token out of Google Pay's payment data. */
    fun toToken(paymentData: String): String = JSONObject(paymentData)
        .getJSONObject("paymentMethodData")
        .getJSONObject("tokenizationData")
        .getString("token")
}
