/*
 * Robolectric tests of app start against the shared TestBackend. launch opens MainActivity through
 * the launcher intent and idles the main looper so that work posted during start has run. The
 * tests check what start leaves behind, that the push token work goes through the app's own
 * WorkerFactory and reaches the backend, and that only server errors are logged there.
 */
package ru.obterel.android

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import retrofit2.HttpException
import java.util.UUID
import java.util.concurrent.Executor
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.fragment.MainFragment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val backend get() = TestBackend.backend
    private lateinit var app: ObterelApplication

    @Before
    fun setUp() {
        // The backend is shared across tests, so its recorded tokens and logs are cleared and each
        // test sees only its own.
        backend.state.pushTokens.clear()
        backend.state.errorLogs.clear()
        app = RuntimeEnvironment.getApplication() as ObterelApplication
    }

    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup takes the activity through create, start, resume and visible.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun launcherStartsTheAppOnItsMainScreen() {
        val activity = launch()

        val component = app.getAppComponent()
        assertNotNull(component)
        assertNull(component!!.appCache().getLaunchData())
        // Start must have stored the token that FirebaseMessaging gives under test.
        assertEquals(FirebaseMessaging.getInstance().token.result, component.credentialStore().pushToken())
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals("Заказы", notifications.getNotificationChannel("obterel_orders").name)
        val screen = activity.screen() as MainFragment
        // The main screen must know that it was opened by a plain app launch.
        assertEquals(MainActivity.NavigationAction.APP_LAUNCH, screen.action)
    }

    /**
     * Returns an already completed future for the progress and foreground updaters the worker may
     * call.
     */
    private fun done() = SettableFuture.create<Void>().apply { set(null) }

    @Test
    fun pushTokenIsSentDailyThroughTheAppsWorkerFactory() {
        launch()
        val works = WorkManager.getInstance(app).getWorkInfosForUniqueWork("goulashSendTokenWork").get()
        assertEquals(WorkInfo.State.ENQUEUED, works.single().state)

        val factory = app.workManagerConfiguration.workerFactory
        // Runs tasks on the calling thread, so the worker's work happens within the doWork call.
        val direct = Executor { it.run() }
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct,
            WorkManagerTaskExecutor(direct), factory, { _, _, _ -> done() }, { _, _, _ -> done() }
        )
        // Created through the app's factory, so the worker gets its API and credential store from
        // the app.
        val worker = factory.createWorkerWithDefaultFallback(app, SendPushTokenWorker::class.java.name, params)
        assertEquals(ListenableWorker.Result.success(), (worker as SendPushTokenWorker).doWork())

        val credentials = app.getAppComponent()!!.credentialStore()
        // The backend keeps the push token under the device token it was sent with.
        assertEquals(credentials.pushToken(), backend.state.pushTokens[credentials.deviceToken()])
    }

    @Test
    fun serverErrorsAreReportedToTheLogAndOtherErrorsAreNot() {
        val api = app.getAppComponent()!!.apiMethods()

        // A 404 comes first to show that a client error writes no log; single() below fails if it
        // did.
        backend.failNext("info/settings", 404)
        runCatching { api.getSettings().blockingGet() }
        backend.failNext("info/settings", 500)
        val error = runCatching { api.getSettings().blockingGet() }.exceptionOrNull()

        assertEquals(500, (error as HttpException).code())
        TestBackend.await { backend.state.errorLogs.isNotEmpty() }
        // A short wait after the first log lets any second log arrive before single() checks that
        // there is exactly one.
        Thread.sleep(200)
        val log = backend.state.errorLogs.single()
        assertEquals("error", log["level"])
        assertTrue(log["message"].toString().contains("/api/info/settings"))
        assertEquals(app.getAppComponent()!!.credentialStore().deviceToken(), log["deviceToken"])
    }
}
