/*
 * Resolves the cart's city against the API's city list, preferring the cached cart over loading
 * it.
 */
package hg

import io.reactivex.Single
import javax.inject.Inject
import model.City
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/**
 * The city of the user's cart. Fails when the shop does not list that city.
 */
class GetCurrentCityUseCase @Inject constructor(
    private val api: ApiMethods,
    private val cartRepository: CartRepository
) : UseCase<City, Unit>() {

    override fun buildUseCase(params: Unit?): Single<City> =
        (cartRepository.lastCart?.let { Single.just(it) } ?: cartRepository.getCart()).flatMap { cart ->
            api.cities().map { response -> response.cities.first { it.id == cart.cityId } }
        }
}
