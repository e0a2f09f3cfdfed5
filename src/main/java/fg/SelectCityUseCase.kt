package fg

import credentials.CredentialStore
import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import request.SelectCityRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * Moves the cart to a city (params: the city id).
 */
class SelectCityUseCase @Inject constructor(
    private val api: ApiMethods,
    private val credentialStore: CredentialStore
) : UseCase<Cart, Int>() {

    override fun buildUseCase(params: Int?): Single<Cart> =
        api.selectCity(credentialStore.deviceToken(), SelectCityRequest(params ?: -1)).map { response ->
            response.body()?.cart?.takeIf { response.isSuccessful }
                ?: throw IllegalStateException(response.body()?.message ?: "city not accepted: ${response.code()}")
        }
}
