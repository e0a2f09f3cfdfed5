/*
 * Maps API names to the channels that carry the sign-in code.
 */
package vg

/**
 * How the sign-in code reaches the user; value is its name in the API. The order is kept: screens
 * pass a type as its ordinal.
 */
enum class AuthType(val value: String) {
    SMS("sms"),
    Call("call"),
    WhatsApp("whatsapp"),
    WhatsAppSms("whatsapp_sms"),
    Telegram("telegram");

    companion object {
        /**
         * Exact, case-sensitive match; an unknown name gives null.
         */
        fun fromValue(value: String): AuthType? = values().firstOrNull { it.value == value }
    }
}
