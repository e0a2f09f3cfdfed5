/*
 * Derives order-screen text and flags from an Order: the info line, tips availability and a status
 * icon.
 */
package utils

import android.content.Context
import model.Order
import ru.obterel.android.R

/** What the order screen shows for an order beyond its fields. */
object OrderUiHelper {

    /** The line under the order's status: how many products and when it is expected. */
    fun buildInfoText(context: Context, order: Order): String {
        // Sums quantities, not lines: items with counts 3 and 1 give 4.
        val count = order.items.sumOf { it.count }
        // The count both picks the plural form and fills its placeholder.
        val products = context.resources.getQuantityString(R.plurals.order_products_count, count, count)
        // Formatted in the order's own zone when it has one, not the device's.
        val time = DateFormatter.format(DateFormatter.Pattern.TIME, order.deliveryDate, order.timeZone)
        // A null delivery date formats to "", leaving only the product count.
        return if (time.isEmpty()) products else context.getString(R.string.order_info_expected, products, time)
    }

    /** Tips go to the courier, so only a delivery that has one can be tipped. */
    fun isTipsAvailable(order: Order): Boolean = order.tipsInfo != null && order.deliveryType == "delivery"

    /** The icon of a status code; null for a code without one. */
    fun getStatusIcon(statusId: Int): Int? = when (statusId) {
        10, 15 -> R.drawable.ic_order_status_cooking
        20 -> R.drawable.ic_order_status_courier
        80 -> R.drawable.ic_order_status_ready
        100 -> R.drawable.ic_order_status_success
        else -> null
    }
}
