/*
 * Either no notice or the update notice; both are singletons.
 */
package zg

/** The notice the home screen shows at its top. */
sealed class NotificationState {
    object NoBadge : NotificationState()

    /** The app must be updated. */
    object ExpressBadge : NotificationState()
}
