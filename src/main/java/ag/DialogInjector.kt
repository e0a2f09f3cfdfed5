/*
 * Declares member injection for the delivery search dialog.
 */
package ag

import ru.obterel.android.view.dialog.select_delivery.SelectDeliverySearchDialog

/** A component that injects dialogs. */
interface DialogInjector {
    fun inject(dialog: SelectDeliverySearchDialog)
}
