/*
 * Starts the shared backend replacement lazily, installing LateAnswers before it starts. Every
 * read of backend points the app's API system properties at its URL. await polls a condition while
 * idling the main looper.
 */
package ru.obterel.android.testing

import backend.ShopBackend
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The backend replacement for tests: started once on a free loopback port, with the app's API
 * setting pointed at it.
 */
object TestBackend {
    private val started: ShopBackend by lazy { LateAnswers.dropped(); ShopBackend.start() }

    /** Each Robolectric sandbox has its own replacement: the app is pointed at the one in use. */
    val backend: ShopBackend get() = started.also {
        System.setProperty("obterel.api.url", it.url)
        System.setProperty("obterel.sbp.url", "${it.url}sbp/")
    }

    /** Waits (idling the main looper) until the condition holds, for background calls. */
    fun await(advanceClock: Boolean = false, condition: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
        while (!condition()) {
            // After 30 seconds of wall-clock time the wait fails with IllegalStateException.
            check(System.nanoTime() < end) { "condition not met in time" }
            // With advanceClock, each pass moves the looper clock on by 100 ms, so delayed posts
            // run as well; the 20 ms sleep gives background threads time.
            if (advanceClock) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) else ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
