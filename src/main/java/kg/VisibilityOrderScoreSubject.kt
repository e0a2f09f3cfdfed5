/*
 * Asks the API whether an order needs a rating and delivers a flag plus the state to show.
 */
package kg

import io.reactivex.Observer
import javax.inject.Inject
import model.OrderScoreState
import model.ScoreOrderInfo
import ru.obterel.android.data.net.ApiMethods
import rx.SchedulersProvider

/** Whether the customer's last order waits for a rating, and which order it is. */
class VisibilityOrderScoreSubject @Inject constructor(private val api: ApiMethods) {
    fun subscribe(observer: Observer<Pair<Boolean, OrderScoreState?>>) {
        // Each call sends a new request on the io scheduler and delivers one pair on the UI
        // scheduler, then completes or reports the error.
        api.getScoreOrderInfo()
            .map { info ->
                val orderId = info.orderId
                // A rating is offered only when showScore is set and orderId is present;
                // orderNumber falls back to the id, so 512 becomes "512".
                val score = if (info.showScore && orderId != null) {
                    OrderScoreState(ScoreOrderInfo(orderId, info.orderNumber ?: orderId.toString(), info.rating, info.photoUrl))
                } else {
                    null
                }
                (score != null) to score
            }
            .toObservable()
            .subscribeOn(SchedulersProvider.io())
            .observeOn(SchedulersProvider.ui())
            .subscribe(observer)
    }
}
