/*
 * Turns a delivery type, date and time into a status label, a coloured time description and a
 * clock icon. The state is worked out once, in init through updateState, and buildLabel,
 * describeTime, describeStatus and iconResId all read that stored status.
 */
package delivery

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import java.util.Date
import java.util.concurrent.TimeUnit

import ru.obterel.android.R

import util.DateFormatter
import util.DateUtils

class DeliveryInfo(
    private val deliveryType: model.DeliveryType,
    private val deliveryDate: Date,
    private val deliveryTime: Int?,
    private val displayTimeZone: String?,
) {
    /**
     * Assigned only by updateState, so it stays fixed for the life of the object.
     */
    var status: DeliveryState = DeliveryState.UNKNOWN
        private set

    init {
        updateState(deliveryType, deliveryDate, deliveryTime)
    }

    private fun formatTime(deliveryDate: Date, displayTimeZone: String?): String {
        return DateFormatter.format(DateFormatter.DateTimeFormat.TIME_24H, deliveryDate, displayTimeZone)
    }

    private fun describeTime(context: Context, status: DeliveryState, deliveryDate: Date, deliveryTime: Int, displayTimeZone: String?) = when(status) {
        // deliveryTime is in seconds and is shown as whole minutes, so 2700 shows as 45.
        DeliveryState.DELIVERY_REGULAR -> context.getString(R.string.delivery_time, TimeUnit.SECONDS.toMinutes(deliveryTime.toLong()))
        DeliveryState.DELIVERY_CLOSED -> context.getString(R.string.delivery_time_closed, formatTime(deliveryDate, displayTimeZone))
        else -> context.getString(R.string.pickup_time, formatTime(deliveryDate, displayTimeZone))
    }
    
    /**
     * DELIVERY_CLOSED and DELIVERY_HIGH_LOAD fall to the unknown label.
     */
    private fun describeStatus(context: Context, status: DeliveryState) = when(status) {
        DeliveryState.SELF_REGULAR -> context.getString(R.string.delivery_type_pickup)
        DeliveryState.DELIVERY_REGULAR -> context.getString(R.string.delivery)
        else -> context.getString(R.string.delivery_type_unknown)
    }

    /**
     * Order matters for DELIVERY. A date not yet past gives CLOSED. Otherwise the seconds are
     * divided down to whole minutes and must fall in 1..89: 2700 gives 45 and REGULAR, while 30
     * gives 0 and 5400 gives 90, both HIGH_LOAD. A null time also gives HIGH_LOAD.
     */
    private fun updateState(deliveryType: model.DeliveryType, deliveryDate: Date, deliveryTime: Int?) {
        status = when(deliveryType) {
            model.DeliveryType.SELF -> DeliveryState.SELF_REGULAR
            model.DeliveryType.DELIVERY -> when {
                !DateUtils.isPast(deliveryDate, displayTimeZone) -> DeliveryState.DELIVERY_CLOSED
                deliveryTime == null || deliveryTime / 60 !in 1..89 -> DeliveryState.DELIVERY_HIGH_LOAD
                else -> DeliveryState.DELIVERY_REGULAR
            }
            else -> DeliveryState.UNKNOWN
        }
    }

    fun buildLabel(context: Context): SpannedString {
        val stringBuilder = SpannableStringBuilder()
        stringBuilder.append(describeStatus(context, status))
        stringBuilder.append(" ")

        val timeColor = ContextCompat.getColor(context, R.color.black_ad)
        val colorSpan = ForegroundColorSpan(timeColor)
        val start = stringBuilder.length
        // A null time becomes 0, but only the REGULAR branch of describeTime reads it, and REGULAR
        // is never chosen for a null time.
        stringBuilder.append(describeTime(context, status, deliveryDate, deliveryTime
            ?: 0, displayTimeZone))
        // The colour span covers only the time text, starting after the status label and its
        // trailing space.
        stringBuilder.setSpan(colorSpan, start, stringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        return SpannedString(stringBuilder)
    }

    fun getIcon(context: Context) = ContextCompat.getDrawable(context, this.iconResId)

    val iconResId: Int
        @DrawableRes
        get() = when(status) {
            DeliveryState.DELIVERY_CLOSED
            -> R.drawable.ic_clock_closed
            DeliveryState.DELIVERY_HIGH_LOAD
            -> R.drawable.ic_clock_yellow
            else
            -> R.drawable.ic_clock_green
        }

    enum class DeliveryState {
        SELF_REGULAR,
        DELIVERY_REGULAR, DELIVERY_CLOSED, DELIVERY_HIGH_LOAD,
        UNKNOWN
    }
}
