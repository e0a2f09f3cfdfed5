/*
 * Enumerates the analytics events. Each one is reported under its constant name in lowercase, so
 * SKIP_LOGIN becomes skip_login, and renaming a constant changes the name that is reported.
 */
package analytics

/**
 * What the app reports to its analytics.
 */
enum class AnalyticsEvent {
    ADDITIONAL_PRODUCT,
    ADDRESS_ON_MAP,
    BACK_FROM_ADDRESS,
    CANCEL_ORDER,
    CHOOSE_CITY,
    CHOOSE_USER_ADDRESS,
    CLEAR_CART,
    CONFIRM_ADDRESS,
    DELIVERY_TYPE,
    EDIT_ADDRESS_INFO,
    GET_CURRENT_GEOPOSITION,
    INPUT_COMMENT_ADDRESS,
    INPUT_ENTRANCE,
    INPUT_FLAT,
    INPUT_FLOOR,
    INPUT_INTERCOM,
    ITEM_DISCOUNT,
    ITEM_EXCLUDE_INGRIDIENTS,
    ITEM_NUTRIENTS,
    ITEM_RATING,
    ITEM_SWIPE_PHOTOS,
    ITEM_TAGS,
    ITEM_WEIGHT,
    ORDER_SELF_CAR_ARRIVED,
    PAYMENT,
    RATE_ORDER,
    REPEAT_CALL_OR_SMS,
    SELECT_PAYMENT_TYPE,
    SEND_ORDER_RATE,
    SKIP_LOGIN,
    SWITCH_PRIVATE_HOUSE;

    /** The name the event is reported under. */
    val eventName: String get() = name.lowercase()
}
