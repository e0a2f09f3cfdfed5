/*
 * Sets up process-wide services when the application starts, and gives WorkManager a worker
 * factory taken from dependency injection. onCreate first builds the component and injects the
 * fields that later steps and the WorkManager configuration read. Next it registers for the
 * messaging token and runs the base class setup. It then installs a global RxJava error handler,
 * starts analytics and maps, creates the notification channel and clears cached launch data.
 * areNotificationsEnabled reports whether notifications can reach the user.
 */
package ru.obterel.android

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationManagerCompat
import androidx.work.Configuration
import androidx.work.DelegatingWorkerFactory
import application.BaseApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.yandex.mapkit.MapKitFactory
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import credentials.CredentialStore
import di.AppComponent
import di.AppComponentFactory
import com.google.firebase.FirebaseApp
import initializer.ComponentInitializer
import javax.inject.Inject
import module.AppModuleFactory
import io.reactivex.plugins.RxJavaPlugins
import ru.obterel.android.data.cache.AppCache
import worker.GoulashWorkerFactory

class ObterelApplication : BaseApplication(), Configuration.Provider {

    /**
     * Null until initComponent runs, and getAppComponent returns it as nullable.
     */
    private var appComponent: AppComponent? = null

    @Inject
    lateinit var appCache: AppCache

    @Inject
    lateinit var credentialStore: CredentialStore

    @Inject
    lateinit var goulashWorkerFactory: GoulashWorkerFactory

    override fun onCreate() {
        // Must come first: the @Inject fields are lateinit and throw if read before injection.
        initComponent()
        // Runs before super.onCreate, so Firebase is initialized before the base class setup.
        subscribePushToken()
        super.onCreate()
        // Every error sent to RxJava's global handler, such as one with no subscriber left to
        // receive it, is dropped. By default it would go to the thread's uncaught-exception
        // handler.
        RxJavaPlugins.setErrorHandler { }
        initYandexMetrica()
        initMapKit()
        createNotificationChannel(applicationContext)
        // Cached launch data is reset on each process start.
        appCache.setLaunchData(null)
    }

    fun initYandexMetrica() {
        // Инициализация AppMetrica SDK
        val config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
            .withCrashReporting(true)
            .withLocationTracking(true)
            .build()
        // Инициализация AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)
        // Отслеживание активности пользователей.
        YandexMetrica.enableActivityAutoTracking(this)
    }

    fun initMapKit() {
        MapKitFactory.setApiKey("YOUR_MAPKIT_API_KEY")
    }

    private fun subscribePushToken() {
        // Firebase is initialized explicitly before Crashlytics and Messaging are obtained. The
        // token arrives asynchronously; only success is handled, and the token is stored in
        // credentialStore.
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        FirebaseMessaging.getInstance().token.addOnSuccessListener {
            credentialStore.storeToken(it)
        }
    }

    /**
     * Worker creation is delegated to goulashWorkerFactory, which is only set after initComponent
     * has injected it.
     */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder()
            .setWorkerFactory(
                DelegatingWorkerFactory()
                    .apply { addFactory(goulashWorkerFactory) }
            )
            .build()

    fun getAppComponent(): AppComponent? = appComponent

    fun initComponent() {
        appComponent = AppComponentFactory.factory()
            .create(
                AppModuleFactory.factory()
                    .create(this),
                ComponentInitializer(this)
            )
        // The property was assigned just above, so !! cannot fail here; inject populates the
        // @Inject fields.
        appComponent!!.inject(this)
    }

    val areNotificationsEnabled: Boolean
        get() {
            val notificationManager = NotificationManagerCompat.from(this)
            if (!notificationManager.areNotificationsEnabled()) return false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager.notificationChannels
                        .any { it.importance == NotificationManager.IMPORTANCE_NONE }
                ) return false
            }
            return true
        }

    private fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeated calls with the same id do not create a second channel, and the importance
            // the user chose is kept.
            val id = context.getString(R.string.notification_channel_id)
            val name = context.getString(R.string.notification_channel_name)

            val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)
            // Register the channel with the system
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    companion object {
        init {
            // Runs once when the class loads, before any instance exists. It lets AppCompat load
            // vector drawables from resources on older platform versions.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
