/*
 * Writes cart events as debug log lines under the "Analytics" tag.
 */
package hh

import android.util.Log
import javax.inject.Inject

/** The cart's analytics events; written to the log, as no analytics service is set up. */
class AnalyticsUtility @Inject constructor() {

    /**
     * Only Log.d is called, so these events go to logcat and nowhere else.
     */
    fun trackCartUpdate(id: Int, comment: String, quantity: Double, price: Double, category: String, source: String) {
        Log.d(TAG, "cart update $id x$quantity at $price $comment $category $source")
    }

    fun trackRemoveFromCart(category: String, price: Double, id: Int, comment: String) {
        Log.d(TAG, "cart remove $id at $price $comment $category")
    }

    private companion object {
        const val TAG = "Analytics"
    }
}
