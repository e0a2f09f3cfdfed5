/*
 * Shows a dialog with the invoice id in its message and a single OK button.
 */
package ii

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import ru.obterel.android.R

/** Tells the customer that the bank has the invoice and the order waits for its payment. */
class InvoiceDialog {
    fun show(activity: Activity, invoiceId: String) {
        AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.invoice_dialog_message, invoiceId))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
