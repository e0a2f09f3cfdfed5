/*
 * A component that extends this sets the injected fields of that one screen.
 */
package di

import ru.obterel.android.feature.order.current.OrderFragmentRemake

/** Injects the screen of the order being followed. */
interface OrderComponent {
    fun inject(fragment: OrderFragmentRemake)
}
