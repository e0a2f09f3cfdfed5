// Stand-in for Google Pay's payment request (play-services-wallet; not rebuilt here).
package com.google.android.gms.wallet

class PaymentDataRequest private constructor(val json: String) {
    companion object {
        @JvmStatic
        fun fromJson(json: String) = PaymentDataRequest(json)
    }
}
