// Stand-in for Google Pay's payment result (play-services-wallet; not rebuilt here): the payment
// sheet never pays here, so no intent carries one.
package com.google.android.gms.wallet

import android.content.Intent

class PaymentData private constructor(private val json: String) {

    fun toJson(): String = json

    companion object {
        @JvmStatic
        fun getFromIntent(intent: Intent): PaymentData? = null
    }
}
