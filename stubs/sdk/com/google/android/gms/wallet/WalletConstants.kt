// Stand-in for Google Pay's constants (play-services-wallet; Google Pay is a payment service, not
// rebuilt here).
package com.google.android.gms.wallet

object WalletConstants {
    const val ENVIRONMENT_PRODUCTION = 1
    const val ENVIRONMENT_TEST = 3
    const val THEME_LIGHT = 1
}
