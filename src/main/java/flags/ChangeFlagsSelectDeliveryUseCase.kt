/*
 * Sends default flags to the backend when asked, and otherwise does nothing.
 */
package flags

import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * Clears the cart's order flags (params true) when a delivery is being chosen anew.
 */
class ChangeFlagsSelectDeliveryUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Unit, Boolean>() {

    /**
     * False or null makes no request and emits Unit at once. True sends Cart.Flags() with its
     * defaults and drops the answer.
     */
    override fun buildUseCase(params: Boolean?): Single<Unit> =
        if (params == true) api.setCartFlags(Cart.Flags()).map { Unit } else Single.just(Unit)
}
