/*
 * Searches catalog items by name for the screen's pixel width, returning only the product list.
 */
package gg

import android.content.Context
import callback.Callback
import io.reactivex.Single
import javax.inject.Inject
import model.CatalogItem
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The products whose names match a query, at most limit of them. */
class SearchUseCase @Inject constructor(
    private val api: ApiMethods,
    private val context: Context
) : UseCase<List<CatalogItem>, SearchUseCase.Params>() {

    data class Params(val query: String, val limit: Int?)

    /**
     * Shortcut that wraps query and limit into Params.
     */
    fun execute(callback: Callback<List<CatalogItem>>, query: String, limit: Int) = execute(callback, Params(query, limit))

    override fun buildUseCase(params: Params?): Single<List<CatalogItem>> {
        /**
         * Null params emit an empty list without calling the API.
         */
        val search = params ?: return Single.just(emptyList())
        return api.searchCatalogItems(search.query, search.limit, context.resources.displayMetrics.widthPixels).map { it.products }
    }
}
