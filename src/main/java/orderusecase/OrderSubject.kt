/*
 * Shares order changes across the screens of the app.
 */
package orderusecase

import io.reactivex.Observer
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton
import model.Order
import rx.SchedulersProvider

/** Orders that changed while the app runs (rated, cancelled...), for the screens that list them. */
@Singleton
class OrderSubject @Inject constructor() {

    /**
     * A PublishSubject keeps nothing, so an order published before someone observes is lost to
     * them.
     */
    private val subject = PublishSubject.create<Order>()

    /**
     * subscribe(Observer) returns nothing here. The observer has to keep the Disposable it gets in
     * onSubscribe to stop listening. Delivery happens on the UI scheduler.
     */
    fun observe(observer: Observer<Order>) = subject.observeOn(SchedulersProvider.ui()).subscribe(observer)

    /**
     * Can be called from any thread. Observers still receive the order on the UI scheduler.
     */
    fun publish(order: Order) = subject.onNext(order)
}
