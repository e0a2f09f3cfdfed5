// Stand-in for Google Pay's entry point (play-services-wallet; Google Pay is a payment service,
// not rebuilt here).
package com.google.android.gms.wallet

import android.app.Activity

object Wallet {
    class WalletOptions private constructor(val environment: Int, val theme: Int) {
        class Builder {
            private var environment = 0
            private var theme = 0

            fun setEnvironment(environment: Int) = apply { this.environment = environment }

            fun setTheme(theme: Int) = apply { this.theme = theme }

            fun build() = WalletOptions(environment, theme)
        }
    }

    /**
     * The activity and options, environment and theme included, are ignored here.
     */
    @JvmStatic
    fun getPaymentsClient(activity: Activity, options: WalletOptions) = PaymentsClient()
}
