/*
 * Fixed event names used by Analytics.track.
 */
package hh

/** The events the app reports to analytics, by their reported names. */
enum class AnalyticsEvent(val eventName: String) {
    SELECT_PAYMENT_TYPE("select_payment_type"),
    SEND_ORDER_RATE("send_order_rate"),
    CONFIRM_ADDRESS("confirm_address")
}
