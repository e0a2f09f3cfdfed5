/*
 * Polls the backend's socket address until a messenger-confirmed sign-in code appears, then emits
 * that code to every subscriber.
 */
package ng

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import rx.SchedulersProvider

/**
 * The sign-in codes that come back from a messenger: listen(url) waits on the backend's socket
 * address, asking it each second until it hands over the code, which subscribers then get on the
 * main thread.
 */
@Singleton
class SocketAuthSubject @Inject constructor(private val client: OkHttpClient) : Observable<String>() {

    /**
     * A PublishSubject has no replay, so a subscriber gets only codes that arrive after it
     * subscribed.
     */
    private val codes = PublishSubject.create<String>()
    /**
     * Holds the current polling chain, so a new listen can stop the old one.
     */
    private var listening: Disposable? = null

    fun listen(url: String) {
        // Each call replaces the previous polling, so only one url is polled at a time.
        listening?.dispose()
        // The first poll runs at once, then one each second on the io scheduler. take(1) stops at
        // the first non-empty code. If ten minutes pass with no code, the timeout error is
        // swallowed by the empty handler and nothing is emitted.
        listening = Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.io())
            .map { poll(url) }
            .filter { it.isNotEmpty() }
            .take(1)
            .timeout(10, TimeUnit.MINUTES)
            .subscribe(codes::onNext) { }
    }

    /**
     * Makes a blocking request. Any failure, from the network or bad JSON, gives an empty string,
     * so polling simply tries again.
     */
    private fun poll(url: String): String = runCatching {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) return@use ""
            // A non-2xx reply, or a missing or null code, also counts as no code yet.
            JSONObject(response.body?.string().orEmpty()).let { if (it.isNull("code")) "" else it.getString("code") }
        }
    }.getOrDefault("")

    /**
     * Subscribers listen to codes on the UI scheduler, whatever thread the poll ran on.
     */
    override fun subscribeActual(observer: Observer<in String>) {
        codes.observeOn(SchedulersProvider.ui()).subscribe(observer)
    }
}
