/*
 * Builds a delivery request from the chosen type, city, restaurant, address and check mode, and
 * sends it with the cart token and the screen width in pixels. It stores any cart the backend
 * returns, and reports whether that cart now carries the requested type.
 */
package cart

import android.content.Context
import io.reactivex.Single
import javax.inject.Inject
import model.Address
import model.CheckMode
import model.AddressPoint
import model.DeliveryType
import request.DeliveryRequest
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/**
 * Sets how the cart is delivered: to an address, or from a restaurant. Succeeds with true when
 * the backend accepted it, and then remembers the choice.
 */
class SetDeliveryTypeUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository,
    private val appCache: AppCache,
    private val context: Context
) : UseCase<Boolean, SetDeliveryTypeUseCase.Params>() {

    data class Params(
        val cityId: Int,
        val deliveryType: DeliveryType,
        val departmentId: Int?,
        val address: AddressPoint?,
        val isRepeat: Boolean,
        val checkMode: CheckMode
    )

    override fun buildUseCase(params: Params?): Single<Boolean> {
        /**
         * Null params fail the Single instead of throwing.
         */
        val delivery = params ?: return Single.error(IllegalArgumentException("no delivery"))
        /**
         * A point without a city takes the delivery's city, and NaN coordinates become null, so a
         * point with no coordinates sends none.
         */
        val address = delivery.address?.let {
            Address(
                id = it.id, cityId = it.cityId ?: delivery.cityId, street = it.street, house = it.house,
                latitude = it.latitude.takeUnless(Double::isNaN), longitude = it.longitude.takeUnless(Double::isNaN)
            )
        }
        /**
         * The check mode is sent by its enum name.
         */
        val request = DeliveryRequest(delivery.cityId, delivery.deliveryType, delivery.departmentId, address, delivery.checkMode.name)
        return api.setOrderType(repository.cartToken(), context.resources.displayMetrics.widthPixels, request)
            .map { response ->
                response.cart?.let(repository::update)
                // A missing cart counts as rejected. A returned cart with another type is still
                // stored but yields false, and nothing is cached.
                val accepted = response.cart?.deliveryType == delivery.deliveryType
                // The type's name and the city are cached only on acceptance.
                if (accepted) appCache.setDeliverySelected(delivery.deliveryType.name, delivery.cityId)
                accepted
            }
    }
}
