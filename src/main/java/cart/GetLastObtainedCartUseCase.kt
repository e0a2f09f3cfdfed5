package cart

import credentials.CredentialStore
import io.reactivex.Single
import javax.inject.Inject
import model.Cart
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * The cart as the backend holds it now.
 */
class GetLastObtainedCartUseCase @Inject constructor(
    private val api: ApiMethods,
    private val credentialStore: CredentialStore
) : UseCase<Cart, Unit>() {

    override fun buildUseCase(params: Unit?): Single<Cart> =
        api.getCartEntity(credentialStore.deviceToken(), null)
}
