/*
 * Fetches one catalog item for the city of the cached cart, sized for the screen's pixel width.
 */
package gg

import io.reactivex.Single
import javax.inject.Inject
import model.CatalogItem
import ru.obterel.android.data.net.ApiMethods
import android.content.Context
import wg.CartRepository
import usecase.UseCase

/** Loads a product's card (menu/product/{id}) for the cart's city. */
class CatalogItemUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository,
    private val context: Context
) : UseCase<CatalogItem, Int>() {

    /**
     * A null id is sent as 0, and with no cached cart the city is 0. lastCart is read when the
     * Single is built, not when it is subscribed.
     */
    override fun buildUseCase(params: Int?): Single<CatalogItem> =
        api.getCatalogItem(params ?: 0, repository.lastCart?.cityId ?: 0, context.resources.displayMetrics.widthPixels)
}
