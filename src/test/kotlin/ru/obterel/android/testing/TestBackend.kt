package ru.obterel.android.testing

import backend.ShopBackend
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The backend replacement for tests: started once on a free loopback port, with the app's API
 * setting pointed at it.
 */
object TestBackend {
    val backend: ShopBackend by lazy {
        ShopBackend.start().also {
            System.setProperty("obterel.api.url", it.url)
            System.setProperty("obterel.sbp.url", "${it.url}sbp/")
        }
    }

    /** Waits (idling the main looper) until the condition holds, for background calls. */
    fun await(condition: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (!condition()) {
            check(System.nanoTime() < end) { "condition not met in time" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
