/*
 * Loads all cities and looks up the one whose id is in params; both pickup options are always
 * offered, in a fixed order after delivery.
 */
package deliveryusecase

import io.reactivex.Single
import javax.inject.Inject
import model.DeliveryOption
import model.DeliveryType
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The ways an order reaches the customer in the city: delivery where it delivers, and pickup. */
class GetDeliveryTypesForCityUseCase @Inject constructor(private val api: ApiMethods) : UseCase<List<DeliveryOption>, Int>() {
    override fun buildUseCase(params: Int?): Single<List<DeliveryOption>> =
        api.cities().map { response ->
            val city = response.cities.firstOrNull { it.id == params }
            // Delivery is dropped only when the city is found with canDeliver false; an unknown or
            // null id keeps it.
            listOfNotNull(
                DeliveryOption(DeliveryType.DELIVERY).takeIf { city?.canDeliver != false },
                DeliveryOption(DeliveryType.SELF),
                DeliveryOption(DeliveryType.SELF_CAR)
            )
        }
}
