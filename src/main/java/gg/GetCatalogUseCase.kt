package gg

import android.content.Context
import io.reactivex.Single
import javax.inject.Inject
import model.CatalogGroup
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase
import wg.CartRepository

/** The menu by category, in the backend's order, for the cart's city. */
class GetCatalogUseCase @Inject constructor(
    private val api: ApiMethods,
    private val context: Context,
    private val cartRepository: CartRepository,
    private val catalogSubject: CatalogSubject
) : UseCase<List<CatalogGroup>, Any>() {
    /**
     * Loads the catalog groups for the cached cart's city at the screen's width. Before the caller
     * receives them, it publishes them to CatalogSubject.
     */
    override fun buildUseCase(params: Any?): Single<List<CatalogGroup>> =
        api.getCatalog(cartRepository.lastCart?.cityId, context.resources.displayMetrics.widthPixels)
            .map { it.categories }
            .doOnSuccess(catalogSubject::onNext)
}
