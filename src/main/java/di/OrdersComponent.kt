/*
 * One component serves every screen about the customer's orders, from the history to tips and
 * rating. Each screen or dialog passes itself to the overload of its own type.
 */
package di

import ru.obterel.android.view.dialog.CancelOrderDialog
import ru.obterel.android.view.fragment.CourierPositionFragment
import ru.obterel.android.view.fragment.FinishedOrderFragment
import ru.obterel.android.view.fragment.OrdersHistoryFragment
import ru.obterel.android.view.fragment.RatingOrderRedesignFragment
import ru.obterel.android.view.fragment.TipsFragment
import ru.obterel.android.view.fragment.TipsReceiptFragment

/** Injects the screens of the customer's orders. */
interface OrdersComponent {
    fun inject(fragment: CourierPositionFragment)

    fun inject(fragment: FinishedOrderFragment)

    fun inject(fragment: OrdersHistoryFragment)

    fun inject(fragment: RatingOrderRedesignFragment)

    fun inject(fragment: TipsFragment)

    fun inject(fragment: TipsReceiptFragment)

    /**
     * The cancel dialog is injected by the same component as the order screens.
     */
    fun inject(dialog: CancelOrderDialog)
}
