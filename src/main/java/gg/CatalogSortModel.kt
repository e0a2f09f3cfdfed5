/*
 * Emits the fixed list of sort orders together with the one currently chosen in
 * CatalogSortSubject.
 */
package gg

import io.reactivex.Single
import javax.inject.Inject
import model.CatalogSort
import usecase.UseCase

/** The orders the catalog can be shown in, with the current one. */
class CatalogSortModel @Inject constructor(
    private val catalogSortSubject: CatalogSortSubject
) : UseCase<Pair<List<CatalogSort>, CatalogSort>, Any>() {
    /**
     * fromCallable reads current at subscription, so each run sees the latest choice.
     */
    override fun buildUseCase(params: Any?): Single<Pair<List<CatalogSort>, CatalogSort>> =
        Single.fromCallable { CatalogSortSubject.SORTS to catalogSortSubject.current }
}
