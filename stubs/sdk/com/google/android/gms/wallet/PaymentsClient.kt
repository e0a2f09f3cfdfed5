// Stand-in for Google Pay's client (play-services-wallet; Google Pay is a payment service, not
// rebuilt here): it answers "not ready to pay" unless a test's own call sets readyToPay.
package com.google.android.gms.wallet

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PaymentsClient internal constructor() {

    /**
     * The request is ignored; only readyToPay answers, whatever payment methods it allows.
     */
    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(readyToPay)

    /** Google Pay is not reached from here: the payment never completes. */
    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> =
        Tasks.forException(IllegalStateException("Google Pay is not available"))

    companion object {
        /** Only tests set this. */
        @JvmStatic
        var readyToPay = false
    }
}
