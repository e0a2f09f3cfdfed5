/*
 * Relays order updates through one BehaviorSubject that producers feed with onNext and consumers
 * subscribe to; the singleton scope keeps everyone on the same stream.
 */
package kg

import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton
import model.Order

/**
 * The live changes of the user's orders: each order as it last changed. A new subscriber gets the
 * latest change first.
 */
@Singleton
class OrderSubject @Inject constructor() {

    private val subject = BehaviorSubject.create<Order>()

    /**
     * The observer gets its Disposable through onSubscribe, since nothing is returned here.
     */
    fun subscribe(observer: Observer<Order>) = subject.subscribe(observer)

    fun onNext(order: Order) = subject.onNext(order)
}
