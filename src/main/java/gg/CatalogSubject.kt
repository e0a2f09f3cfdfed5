/*
 * Broadcasts each freshly loaded catalog on the UI scheduler.
 */
package gg

import io.reactivex.Observer
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton
import model.CatalogGroup
import rx.SchedulersProvider

/** The catalog each time it is loaded anew. */
@Singleton
class CatalogSubject @Inject constructor() {
    /**
     * PublishSubject replays nothing: a subscriber only sees catalogs loaded after it subscribed.
     */
    private val subject = PublishSubject.create<List<CatalogGroup>>()

    fun onNext(catalog: List<CatalogGroup>) = subject.onNext(catalog)

    fun subscribe(observer: Observer<List<CatalogGroup>>) = subject.observeOn(SchedulersProvider.ui()).subscribe(observer)
}
