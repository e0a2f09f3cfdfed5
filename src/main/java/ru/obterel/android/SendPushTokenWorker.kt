/*
 * Runs on WorkManager's background thread, so it may block on the send. A missing token ends with
 * success, so no retry is scheduled. A non-2xx response or any exception ends with retry, which
 * WorkManager repeats with its backoff.
 */
package ru.obterel.android

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import credentials.CredentialStore
import request.PushTokenRequest
import ru.obterel.android.data.net.ApiMethods

/**
 * Sends the stored push token to the backend; a failed send is retried by WorkManager.
 */
class SendPushTokenWorker(
    context: Context,
    params: WorkerParameters,
    private val api: ApiMethods,
    private val credentialStore: CredentialStore
) : Worker(context, params) {

    override fun doWork(): Result {
        val token = credentialStore.pushToken() ?: return Result.success()
        return try {
            val response = api.sendPushToken(PushTokenRequest(token)).blockingGet()
            if (response.isSuccessful) Result.success() else Result.retry()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
