/*
 * Three badge states, one of which means no badge, and two prompts.
 */
package uimodel

/**
 * The banner over the order: a badge of the delivery (express, night, none), or a request to rate
 * or to update the app.
 */
enum class NotificationState {
    ExpressBadge,
    NightBadge,
    NoBadge,
    RateApp,
    UpdateApp
}
