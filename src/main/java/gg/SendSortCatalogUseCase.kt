/*
 * Sets the given sort as current through CatalogSortSubject, which caches and broadcasts it.
 */
package gg

import io.reactivex.Single
import javax.inject.Inject
import model.CatalogSort
import usecase.UseCase

/** Makes the sort the current one: kept for later launches, and the catalog re-sorts. */
class SendSortCatalogUseCase @Inject constructor(
    private val catalogSortSubject: CatalogSortSubject
) : UseCase<Boolean, CatalogSort>() {
    /**
     * Emits true when a sort was applied and false for null, which changes nothing.
     */
    override fun buildUseCase(params: CatalogSort?): Single<Boolean> = Single.fromCallable {
        params?.let(catalogSortSubject::onNext)
        params != null
    }
}
