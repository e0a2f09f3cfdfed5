/*
 * Builds only SendPushTokenWorker, passing it the API and the credential store. Any other class
 * name gets null, which lets WorkManager's default fallback create that worker.
 */
package worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import credentials.CredentialStore
import javax.inject.Provider
import ru.obterel.android.SendPushTokenWorker
import ru.obterel.android.data.net.ApiMethods

/**
 * Builds the app's workers with what they need; other workers are left to WorkManager.
 */
class GoulashWorkerFactory(
    private val api: Provider<ApiMethods>,
    private val credentialStore: CredentialStore
) : WorkerFactory() {

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? = when (workerClassName) {
        // The Provider is read on each creation, so ApiMethods is obtained when a worker is built
        // rather than with the factory.
        SendPushTokenWorker::class.java.name ->
            SendPushTokenWorker(appContext, workerParameters, api.get(), credentialStore)
        else -> null
    }
}
