/*
 * Stops main-thread Rx work from one test from running in a later test. The listener writes the
 * display name of the running test to a system property. The scheduler handler captures that name
 * when it wraps the main scheduler. Each wrapped task then runs only if the property still holds
 * the same name.
 */
package ru.obterel.android.testing

import io.reactivex.Scheduler
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Robolectric keeps one main looper for the tests of a sandbox, so an answer that a background call
 * delivers after its test has ended would run in the next test's start (and fail it). Surefire tells
 * [Listener] which test runs; main-thread work that Rx scheduled for another test is dropped.
 */
object LateAnswers {
    private const val RUNNING = "obterel.test.running"

    class Listener : RunListener() {
        override fun testStarted(description: Description) {
            System.setProperty(RUNNING, description.displayName)
        }
    }

    /**
     * The check runs when a task fires, not when it is scheduled, so delayed work that fires after
     * the next test has started is dropped too; the caller still gets the inner worker's
     * Disposable.
     */
    fun dropped() = RxAndroidPlugins.setMainThreadSchedulerHandler { main ->
        val test = System.getProperty(RUNNING)
        object : Scheduler() {
            override fun createWorker(): Worker = main.createWorker().let { worker ->
                object : Worker() {
                    override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable =
                        worker.schedule({ if (System.getProperty(RUNNING) == test) run.run() }, delay, unit)

                    override fun dispose() = worker.dispose()

                    override fun isDisposed() = worker.isDisposed
                }
            }
        }
    }
}
