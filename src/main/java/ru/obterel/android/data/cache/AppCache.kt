/*
 * Keeps app state in the private SharedPreferences file "app_cache". Most getters read the file on
 * every call, and most setters write with apply(), which updates memory at once and the disk
 * later. deliveryType is read once into a field and changes only through refresh() or
 * setDeliverySelected. address, addressDraft, checkoutData and promoCode live only in memory and
 * are lost with the process. token comes from a new CredentialStore on each read, and
 * displayMetrics is captured at construction. Missing keys fall back to defaults such as -1, 0,
 * false or null.
 */
package ru.obterel.android.data.cache

import android.content.Context
import android.util.DisplayMetrics
import credentials.CredentialStore
import model.Address
import model.SortModel
import app.network.NetworkModule
import model.UserInfo
import java.util.Calendar
import java.util.Date
import model.PaymentType
import pg.PaymentCache
import ve.PaymentSource
import ve.SbpPaymentRequest
import ve.SbpInfo

/**
 * Values the app keeps between screens and launches.
 */
class AppCache(private val context: Context) {

    /**
     * Every key in the companion object lives in this one file; MODE_PRIVATE limits it to this
     * app.
     */
    private val preferences = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE)

    /** The device's screen, as the catalog lays itself out for it. */
    val displayMetrics: DisplayMetrics = context.resources.displayMetrics

    /** What the app was launched with (a push or a link); cleared on every process start. */
    fun setLaunchData(data: String?) {
        // SharedPreferences treats putString with null as removing the key, so passing null makes
        // getLaunchData return null again.
        preferences.edit().putString(KEY_LAUNCH_DATA, data).apply()
    }

    fun getLaunchData(): String? = preferences.getString(KEY_LAUNCH_DATA, null)

    /** The delivery type last set on the cart (a DeliveryType name), as read from storage. */
    private var deliveryType: String? = preferences.getString(KEY_DELIVERY_TYPE, null)

    /** Re-reads the values other screens may have stored since. */
    fun refresh() {
        // isDeliverySelected reads the field, not the file, so a delivery type written through
        // another AppCache instance is seen only after this call.
        deliveryType = preferences.getString(KEY_DELIVERY_TYPE, null)
    }

    /** Remembers how the cart is delivered, once the backend has accepted it. */
    fun setDeliverySelected(type: String, cityId: Int) {
        // The field is set before the write, so isDeliverySelected turns true at once without
        // waiting for apply().
        deliveryType = type
        // Type and city go into one edit, so the stored type and getCityId change together.
        preferences.edit().putString(KEY_DELIVERY_TYPE, type).putInt(KEY_DELIVERY_CITY_ID, cityId).apply()
    }

    /** The city the cart's delivery was last set in, 0 before any. */
    fun getCityId(): Int = preferences.getInt(KEY_DELIVERY_CITY_ID, 0)

    /** Keeps the address details the customer confirmed for the order. */
    fun saveDeliveryInfo(draft: cartconfirmation.AddressDraft) {
        // Only the in-memory address changes and nothing is written to the file, so the confirmed
        // details do not survive a process restart.
        address = draft.toAddress()
    }

    /**
     * True once any type was stored, whatever its value.
     */
    fun isDeliverySelected(): Boolean = deliveryType != null

    fun needsAddressSelection(): Boolean = !isDeliverySelected()

    /** The signed-in user as the backend last gave it, null before the first load. */
    var user: UserInfo?
        get() = preferences.getString(KEY_USER, null)?.let { gson.fromJson(it, UserInfo::class.java) }
        set(value) = preferences.edit().putString(KEY_USER, value?.let { gson.toJson(it) }).apply()

    /**
     * The user property's accessors use gson only when called, which is after construction, so its
     * place below them does not matter. Each read decodes the stored JSON into a new UserInfo, so
     * changes to that object are kept only when it is assigned back to user.
     */
    private val gson = NetworkModule.provideGson()

    /** The id of the user's cart on the backend, -1 until the backend gave one. */
    var cartId: Int
        get() = preferences.getInt(KEY_CART_ID, -1)
        set(value) = preferences.edit().putInt(KEY_CART_ID, value).apply()

    /** Whether the onboarding stories were shown; the launch screen shows them only once. */
    var hasSeenOnboarding: Boolean
        get() = preferences.getBoolean(KEY_SEEN_ONBOARDING, false)
        set(value) = preferences.edit().putBoolean(KEY_SEEN_ONBOARDING, value).apply()

    /** The login (phone) the user signed in with. */
    fun saveLogin(login: String) {
        // savedContact reads this same KEY_LOGIN value back; null means no login was saved.
        preferences.edit().putString(KEY_LOGIN, login).apply()
    }

    fun savedContact(): String? = preferences.getString(KEY_LOGIN, null)

    /**
     * The enum is stored by name; a stored name that matches no PaymentSource constant makes
     * valueOf throw IllegalArgumentException.
     */
    fun getPaymentSource(): PaymentSource? =
        preferences.getString(KEY_PAYMENT_SOURCE, null)?.let { PaymentSource.valueOf(it) }

    fun setPaymentSource(source: PaymentSource?) {
        // Passing null removes the key, so getPaymentSource returns null afterwards.
        preferences.edit().putString(KEY_PAYMENT_SOURCE, source?.name).apply()
    }

    /** The bank of the last SBP payment, null when there was none. */
    var sbpInfo: SbpInfo?
        get() = preferences.getString(KEY_SBP_IMAGE, null)?.let { SbpInfo(it, preferences.getString(KEY_SBP_SCHEMA, null)) }
        set(value) = preferences.edit().putString(KEY_SBP_IMAGE, value?.image).putString(KEY_SBP_SCHEMA, value?.schema).apply()

    /** Keeps the bank of an SBP payment as the saved SBP choice. */
    fun setSbpPaymentRequest(request: SbpPaymentRequest) {
        // The bank's name becomes the image and its package name the schema. The sbpInfo getter
        // returns null when no image is stored, even if a schema is, and may give a null schema.
        sbpInfo = SbpInfo(request.bankName, request.bankPackageName)
    }

    /** The saved card chosen for paying, -1 for none. */
    fun getCardId(): Int = preferences.getInt(KEY_CARD_ID, -1)

    fun setCardId(id: Int) {
        // -1 is stored as it is, and getCardId reports it as no card.
        preferences.edit().putInt(KEY_CARD_ID, id).apply()
    }

    /** The position of the chosen entry in the payment list. */
    fun setSelectedPosition(position: Int) {
        preferences.edit().putInt(KEY_SELECTED_POSITION, position).apply()
    }

    /** The banknote the customer pays cash with, for the change; 0 for no change needed. */
    fun setPaymentChange(change: Int) {
        // Stored under "change", which paymentChange reads with 0 as its default.
        preferences.edit().putInt(KEY_CHANGE, change).apply()
    }

    /** The payment chosen last time, null when none was. */
    fun getPaymentCache(): PaymentCache? {
        // No stored option id means no cached payment. setPaymentCache writes "" for a null
        // optionId, so after any call this returns a cache whose id may be empty but never null.
        val id = preferences.getString(KEY_PAYMENT_ID, null) ?: return null
        // -1 marks no card: a stored 7 gives Card(7), and -1 or a missing key gives null.
        val card = preferences.getInt(KEY_PAYMENT_CARD, -1).takeIf { it != -1 }?.let { PaymentCache.Card(it) }
        // The stored code is matched against each Kind's code, and a missing key reads as 0. A
        // code that no Kind has falls through to UNDEFINED below.
        val kind = PaymentType.Kind.values().firstOrNull { it.code == preferences.getInt(KEY_PAYMENT_TYPE, 0) }
        return PaymentCache(kind ?: PaymentType.Kind.UNDEFINED, id, card)
    }

    /** Keeps the payment chosen for the cart: the kind's code, the option's id and its saved card. */
    fun setPaymentCache(type: Int, optionId: String?, cardId: Int?) {
        // All three values go into one edit. For example, setPaymentCache(2, null, null) stores
        // type 2, option id "" and card -1, which getPaymentCache reads back with a null card.
        preferences.edit().putInt(KEY_PAYMENT_TYPE, type).putString(KEY_PAYMENT_ID, optionId.orEmpty())
            .putInt(KEY_PAYMENT_CARD, cardId ?: -1).apply()
    }

    /** The banknote for the change, as the checkout shows it; 0 for no change needed. */
    val paymentChange: Int get() = preferences.getInt(KEY_CHANGE, 0)

    /** The email for the receipt, as last entered at the checkout. */
    var email: String?
        get() = preferences.getString(KEY_EMAIL, null)
        set(value) = preferences.edit().putString(KEY_EMAIL, value).apply()

    /** The session token: null until the user signed in. */
    val token: String? get() = CredentialStore(context).token

    /** The cart's address as last confirmed, its unsaved edit, and the checkout's unsent data. */
    @Volatile
    var address: Address? = null
    @Volatile
    var addressDraft: Address? = null
    /**
     * Typed Any?, so readers must cast it to whatever the checkout stored; it lives in memory
     * only.
     */
    @Volatile
    var checkoutData: Any? = null

    /** The promo code applied to the cart, if any. */
    @Volatile
    var promoCode: String? = null

    /** The screen's height in dp. */
    val screenHeight: Int get() = (displayMetrics.heightPixels / displayMetrics.density).toInt()

    /** The order the customer chose for the catalog, null before any choice. */
    var catalogSort: SortModel?
        get() {
            // Both parts must be stored or the sort reads as null. Setting null removes both keys,
            // because putString with null removes them.
            val type = preferences.getString(KEY_SORT_TYPE, null) ?: return null
            val direction = preferences.getString(KEY_SORT_DIRECTION, null) ?: return null
            // Both parts are stored as enum names; a name that no longer matches a constant makes
            // valueOf throw.
            return SortModel(SortModel.SortType.valueOf(type), SortModel.Direction.valueOf(direction))
        }
        set(value) = preferences.edit().putString(KEY_SORT_TYPE, value?.sortType?.name)
            .putString(KEY_SORT_DIRECTION, value?.direction?.name).apply()

    /** Whether the personal promotions were shown on the home screen once already. */
    fun getPromotionsShown(): Boolean = preferences.getBoolean(KEY_PROMOTIONS_SHOWN, false)

    fun setPromotionsShown(shown: Boolean) {
        preferences.edit().putBoolean(KEY_PROMOTIONS_SHOWN, shown).apply()
    }

    /**
     * Analytics count as on until setAnalyticsEnabled(false) is stored.
     */
    fun getAnalyticsEnabled(): Boolean = preferences.getBoolean(KEY_ANALYTICS_ENABLED, true)

    fun setAnalyticsEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_ANALYTICS_ENABLED, enabled).apply()
    }

    /** The order flags (Cart.Flag codes) waiting to be sent with the cart; null when none are. */
    fun cartFlags(): List<Int>? =
        preferences.getString(KEY_CART_FLAGS, null)?.split(',')?.filter { it.isNotEmpty() }?.map { it.toInt() }

    fun updateCartFlags(flags: List<Int>?) {
        // Flags are joined with commas: [1, 3] is stored as "1,3" and read back as [1, 3]. An
        // empty list is stored as "" and read back as an empty list, not null. Null removes the
        // key, so cartFlags returns null.
        preferences.edit().putString(KEY_CART_FLAGS, flags?.joinToString(",")).apply()
    }

    /** The order screen asked for the notification permission already. */
    fun wasPushPermissionRequested(): Boolean = preferences.getBoolean(KEY_PUSH_PERMISSION_REQUESTED, false)

    fun savePushPermissionRequested(requested: Boolean) {
        // Stored as given, so passing false makes wasPushPermissionRequested report false again.
        preferences.edit().putBoolean(KEY_PUSH_PERMISSION_REQUESTED, requested).apply()
    }

    /** The user went to rate the app in the store. */
    fun markAppRated() {
        // Only ever set to true here; once it is set, isPromptPending stays false.
        preferences.edit().putBoolean(KEY_APP_RATED, true).apply()
    }

    /** When the order screen asks to rate the app: 30 days after the first delivery; null before it. */
    var promptDate: Date?
        get() = preferences.getLong(KEY_PROMPT_DATE, 0L).takeIf { it != 0L }?.let { Date(it) }
        set(value) = preferences.edit().putLong(KEY_PROMPT_DATE, value?.time ?: 0L).apply()

    /** The rate prompt is still to be shown: it was not, and the app was not rated. */
    val isPromptPending: Boolean
        get() = !preferences.getBoolean(KEY_PROMPT_SHOWN, false) && !preferences.getBoolean(KEY_APP_RATED, false)

    fun markPromptShown() {
        // After this, isPromptPending is false, as nothing in this class clears the flag.
        preferences.edit().putBoolean(KEY_PROMPT_SHOWN, true).apply()
    }

    /** The shop delivers at night now (its night hours, 23:00 to 6:00 here). */
    val isNightTime: Boolean
        get() = Calendar.getInstance().get(Calendar.HOUR_OF_DAY).let { it >= 23 || it < 6 }

    /** Support chat messages the user has not seen yet. */
    var unreadMessagesCount: Int
        get() = preferences.getInt(KEY_UNREAD_MESSAGES, 0)
        set(value) = preferences.edit().putInt(KEY_UNREAD_MESSAGES, value).apply()

    /** Whether chat messages are shown as notifications (not while the chat is open). */
    var chatNotificationsVisible: Boolean
        get() = preferences.getBoolean(KEY_CHAT_NOTIFICATIONS, true)
        set(value) = preferences.edit().putBoolean(KEY_CHAT_NOTIFICATIONS, value).apply()

    /** The id of the notification that showed a chat message, null when none did. */
    fun getNotificationId(messageId: Int): Int? =
        preferences.getInt(KEY_NOTIFICATION + messageId, -1).takeIf { it != -1 }

    fun removeNotification(messageId: Int) {
        // Removing the key makes getNotificationId(messageId) return null. The key is the prefix
        // plus the id, e.g. "notification_42" for message 42.
        preferences.edit().remove(KEY_NOTIFICATION + messageId).apply()
    }

    /**
     * These strings name the stored entries. Changing one leaves values saved under the old string
     * unread on devices that already have them.
     */
    private companion object {
        const val KEY_UNREAD_MESSAGES = "unread_messages"
        const val KEY_CHAT_NOTIFICATIONS = "chat_notifications"
        /**
         * A prefix, not a whole key: getNotificationId and removeNotification append the message
         * id to it.
         */
        const val KEY_NOTIFICATION = "notification_"
        const val KEY_LAUNCH_DATA = "launch_data"
        const val KEY_USER = "user"
        const val KEY_PUSH_PERMISSION_REQUESTED = "push_permission_requested"
        const val KEY_APP_RATED = "app_rated"
        /**
         * promptDate keeps milliseconds under this key and treats 0 as no date, so a Date at the
         * epoch cannot be stored.
         */
        const val KEY_PROMPT_DATE = "prompt_date"
        const val KEY_PROMPT_SHOWN = "prompt_shown"
        const val KEY_CART_ID = "cart_id"
        const val KEY_SEEN_ONBOARDING = "seen_onboarding"
        const val KEY_LOGIN = "login"
        const val KEY_PAYMENT_SOURCE = "payment_source"
        const val KEY_SBP_IMAGE = "sbp_image"
        const val KEY_SBP_SCHEMA = "sbp_schema"
        const val KEY_CARD_ID = "card_id"
        const val KEY_SELECTED_POSITION = "selected_position"
        const val KEY_CHANGE = "change"
        const val KEY_PAYMENT_ID = "payment_id"
        const val KEY_PAYMENT_TYPE = "payment_type"
        const val KEY_PAYMENT_CARD = "payment_card"
        const val KEY_SORT_TYPE = "catalog_sort_type"
        const val KEY_SORT_DIRECTION = "catalog_sort_direction"
        const val KEY_PROMOTIONS_SHOWN = "promotions_shown"
        const val KEY_ANALYTICS_ENABLED = "analytics_enabled"
        const val KEY_DELIVERY_TYPE = "delivery_type"
        const val KEY_DELIVERY_CITY_ID = "delivery_city_id"
        const val KEY_CART_FLAGS = "cart_flags"
        const val KEY_EMAIL = "checkout_email"
    }
}
