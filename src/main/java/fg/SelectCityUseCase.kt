/*
 * Sends the city id under the cart token and stores the cart on success.
 */
package fg

import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import request.SelectCityRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/**
 * Moves the cart to a city (params: the city id).
 */
class SelectCityUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository
) : UseCase<Cart, Int>() {

    /**
     * A null id is sent as -1. An unsuccessful answer, or one without a cart, fails with the
     * body's message. If there is none, the message is "city not accepted: " plus the code, for
     * example "city not accepted: 500".
     */
    override fun buildUseCase(params: Int?): Single<Cart> =
        api.selectCity(repository.cartToken(), SelectCityRequest(params ?: -1)).map { response ->
            val cart = response.body()?.cart?.takeIf { response.isSuccessful }
                ?: throw IllegalStateException(response.body()?.message ?: "city not accepted: ${response.code()}")
            repository.update(cart)
            cart
        }
}
