// Stands in for Google Pay's com.google.android.gms.wallet.PaymentData: the result of a Google Pay
// sheet. Nothing here opens the sheet, so an intent holds payment data only where a test put it.
package com.google.android.gms.wallet

import android.content.Intent

class PaymentData private constructor(private val json: String) {
    fun toJson(): String = json

    companion object {
        const val EXTRA = "com.google.android.gms.wallet.PaymentData"

        @JvmStatic
        fun getFromIntent(intent: Intent): PaymentData? = intent.getStringExtra(EXTRA)?.let { PaymentData(it) }
    }
}
