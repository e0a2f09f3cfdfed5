/*
 * Holds the current catalog sort in a BehaviorSubject and persists every change to AppCache. On
 * start it restores the saved sort, or falls back to the TOP entry of SORTS. onNext writes the
 * cache first and then emits, and subscribers get the latest sort at once on the UI scheduler.
 */
package gg

import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton
import model.CatalogSort
import model.SortModel
import ru.obterel.android.data.cache.AppCache
import rx.SchedulersProvider

/** The order the catalog is shown in: the one chosen last, by popularity at first. */
@Singleton
class CatalogSortSubject @Inject constructor(private val appCache: AppCache) {

    /**
     * SORTS must keep a TOP entry, or first() throws when nothing is cached.
     */
    private val subject = BehaviorSubject.createDefault(appCache.catalogSort ?: SORTS.first { it.sortType == SortModel.SortType.TOP })

    /**
     * The subject starts with a value and is never completed here, so value is always set.
     */
    val current: CatalogSort get() = subject.value!!

    fun onNext(sort: CatalogSort) {
        appCache.catalogSort = sort
        subject.onNext(sort)
    }

    /**
     * Returns the Disposable, which the caller must dispose to stop delivery.
     */
    fun subscribe(observer: Observer<CatalogSort>) = subject.observeOn(SchedulersProvider.ui()).subscribe(observer)

    companion object {
        /** The orders offered, as the sort dialog lists them. */
        val SORTS = listOf(
            SortModel(SortModel.SortType.PRICE, SortModel.Direction.ASK),
            SortModel(SortModel.SortType.PRICE, SortModel.Direction.DESC),
            SortModel(SortModel.SortType.TOP),
            SortModel(SortModel.SortType.RATING)
        )
    }
}
