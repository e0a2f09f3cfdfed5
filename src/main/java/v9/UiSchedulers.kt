package v9

import io.reactivex.Scheduler
import rx.SchedulersProvider

/** The scheduler of the UI thread. */
object UiSchedulers {
    fun mainThread(): Scheduler = SchedulersProvider.ui()
}
