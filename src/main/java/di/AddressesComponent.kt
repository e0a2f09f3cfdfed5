package di

import ru.obterel.android.feature.cart.delivery.CartDeliveryFragment

/**
 * Injects the screens that work with the customer's addresses and delivery.
 */
interface AddressesComponent {
    fun inject(fragment: CartDeliveryFragment)
}
