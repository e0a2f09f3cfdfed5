package hg

import credentials.CredentialStore
import io.reactivex.Single
import javax.inject.Inject
import model.City
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * The city the cart is in. Fails when the shop does not list that city.
 */
class GetCurrentCityUseCase @Inject constructor(
    private val api: ApiMethods,
    private val credentialStore: CredentialStore
) : UseCase<City, Unit>() {

    override fun buildUseCase(params: Unit?): Single<City> =
        api.getCartEntity(credentialStore.deviceToken(), null).flatMap { cart ->
            api.cities().map { response -> response.cities.first { it.id == cart.cityId } }
        }
}
