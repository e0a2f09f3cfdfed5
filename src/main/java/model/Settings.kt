/*
 * Holds the app settings with a default for each value, so any value left out reads as off, empty
 * or null. The exceptions are the bonus percent, which defaults to 100, and the code type, which
 * defaults to NOT_SELECTED. regionDelivery and bonusSettings are nullable as a whole, so a caller
 * must treat null and a disabled object alike.
 */
package model

/**
 * App settings from info/settings.
 */
data class Settings(
    val requiresLogin: Boolean = false,
    val hasReferralProgram: Boolean = false,
    val isExpressDelivery: Boolean = false,
    /** The app is too old for the shop: the home screen asks to update it. */
    val isShowExpressBadge: Boolean = false,
    val bonusSettings: BonusSettings? = null,
    val regionDelivery: RegionDelivery? = null,
    val currencySymbol: String? = null,
    val banknotes: List<Int>? = null,
    val hotlinePhone: String? = null
) {

    data class BonusSettings(
        val isEnabled: Boolean = false,
        val isRegistrationEnabled: Boolean = false,
        /** How much of an order, in percent, bonuses may pay. */
        val percent: Int = 100,
        /** How the bonus card's code is drawn. */
        val codeType: CodeType = CodeType.NOT_SELECTED
    ) {
        enum class CodeType { QR_CODE, BAR_CODE, NOT_SELECTED }
    }

    data class RegionDelivery(
        val isEnabled: Boolean = false
    )
}
